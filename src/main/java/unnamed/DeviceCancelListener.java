/*
 * Logs when a DeviceFragment dialog is cancelled; the fragment handed to the constructor is not
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DeviceCancelListener implements DialogInterface.OnCancelListener {

    public DeviceCancelListener(DeviceFragment deviceFragment) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i("DeviceFragment", "dialog cancel");
    }
}
