/*
 * Passes the camera parameters dialog's confirmed int array to the fragment's device settings,
 * where it is applied as the camera's day parameters.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.CameraParametersSettingDialog;

public class CameraParametersListener implements CameraParametersSettingDialog.OnPositiveButtonClickListener {
    public final DeviceFragment fragment;

    public CameraParametersListener(DeviceFragment deviceFragment) {
        this.fragment = deviceFragment;
    }

    public void onPositiveButtonClicked(int[] intArray) {
        fragment.deviceSettings.settingCameraDayParameters(intArray);
    }
}
