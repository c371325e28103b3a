/*
 * Handles a dialog button by saving the open-lock state as true for the fragment's deviceId in
 * AppConfig. It then sets the lock item's text to R.string.on2. The which argument is ignored, so
 * any button has this effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class OpenLockClickListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;

    public OpenLockClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记录开锁状态
        AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        config.setOpenLockState(fragment.deviceId, true);
        fragment.function_openLock.setContentText(R.string.on2);
    }
}
