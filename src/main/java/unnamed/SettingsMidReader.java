/*
 * Reads an identifier stored in Android's system settings, and is enabled only when the app holds
 * the WRITE_SETTINGS permission.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class SettingsMidReader extends ContextTask {

    public SettingsMidReader(Context context) {
        super(context);
    }

    @Override
    public final boolean isEnabled() {
        return ByteUtil.hasPermission(context, "android.permission.WRITE_SETTINGS");
    }

    @Override
    public final String getName() {
        String name;
        // Reading is synchronized on this reader, so concurrent getName calls on one instance run
        // one at a time.
        synchronized (this) {
            Log.i("MID", "read mid from Settings.System");
            WriteSettingsHelper helper = WriteSettingsHelper.getInstance(context);
            // The setting key is stored encoded and is decoded through ByteUtil just before the
            // lookup.
            name = helper.getSystemSetting(ByteUtil.decode("4kU71lN96TJUomD1vOU9lgj9Tw=="));
        }
        return name;
    }
}
