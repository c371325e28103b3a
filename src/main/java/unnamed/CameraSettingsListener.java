/*
 * Forwards the int array confirmed in the camera parameter dialog to the device fragment's
 * settings object, which applies it as the camera's night parameters.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.CameraParametersSettingDialog;

public class CameraSettingsListener implements CameraParametersSettingDialog.OnPositiveButtonClickListener {
	public final DeviceFragment fragment;
	
	public CameraSettingsListener(DeviceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPositiveButtonClicked(int[] cameraSettingsInfos) {
      fragment.deviceSettings.settingCameraNightParameters(cameraSettingsInfos);
	}
}
