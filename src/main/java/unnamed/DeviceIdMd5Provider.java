/*
 * Builds its label by passing the device ID read through the stored context to HashUtils.md5,
 * under the record name "idmd5".
 */
package unnamed;

import android.content.Context;

public class DeviceIdMd5Provider extends NamedRecord {

  public Context context;

  public DeviceIdMd5Provider(Context context) {
    super("idmd5");

    this.context = context;
  }

  @Override public String getLabel() {
    return HashUtils.md5(DeviceIdUtil.getDeviceId(context));
  }
}
