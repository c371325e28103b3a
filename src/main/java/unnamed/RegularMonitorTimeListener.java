/*
 * Saves the eight time slots and their checkbox states for the fragment's device. It counts the
 * checked slots and stores that count. It then either warns that none was chosen or turns regular
 * monitoring on with the checked times.
 */
package unnamed;

import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.RegularMonitorTimeSelectDialog;

public class RegularMonitorTimeListener implements RegularMonitorTimeSelectDialog.OnPositiveButtonClickListener {
	public final DeviceFragment fragment;

	@Override
	public void onPositiveButtonClick(final String[] array, final boolean[] array2, final byte b) {
		// Both arrays need at least eight entries; shorter ones make these calls throw
		// ArrayIndexOutOfBoundsException.
		this.fragment.mConfig.setRegularMonitorTime1(this.fragment.deviceId, array[0]);
		this.fragment.mConfig.setRegularMonitorTime2(this.fragment.deviceId, array[1]);
		this.fragment.mConfig.setRegularMonitorTime3(this.fragment.deviceId, array[2]);
		this.fragment.mConfig.setRegularMonitorTime4(this.fragment.deviceId, array[3]);
		this.fragment.mConfig.setRegularMonitorTime5(this.fragment.deviceId, array[4]);
		this.fragment.mConfig.setRegularMonitorTime6(this.fragment.deviceId, array[5]);
		this.fragment.mConfig.setRegularMonitorTime7(this.fragment.deviceId, array[6]);
		this.fragment.mConfig.setRegularMonitorTime8(this.fragment.deviceId, array[7]);
		this.fragment.mConfig.setCheckBoxStatus1(this.fragment.deviceId, array2[0]);
		this.fragment.mConfig.setCheckBoxStatus2(this.fragment.deviceId, array2[1]);
		this.fragment.mConfig.setCheckBoxStatus3(this.fragment.deviceId, array2[2]);
		this.fragment.mConfig.setCheckBoxStatus4(this.fragment.deviceId, array2[3]);
		this.fragment.mConfig.setCheckBoxStatus5(this.fragment.deviceId, array2[4]);
		this.fragment.mConfig.setCheckBoxStatus6(this.fragment.deviceId, array2[5]);
		this.fragment.mConfig.setCheckBoxStatus7(this.fragment.deviceId, array2[6]);
		this.fragment.mConfig.setCheckBoxStatus8(this.fragment.deviceId, array2[7]);
		int n = 0;
		final StringBuilder sb = new StringBuilder();
		// Example: with only slots 0 and 2 checked, holding "a" and "c", n becomes 2 and sb
		// becomes "a;c;". The loop runs over array2.length, so array must be at least as long.
		for (int i = 0; i < array2.length; ++i) {
			if (array2[i]) {
				++n;
				sb.append(array[i] + ";");
			}
		}
		// The count is saved before the zero check, so a selection of none is still recorded as 0.
		AppConfig.getAppConfig(this.fragment.mContext).setTimeSelectedNumbers(this.fragment.deviceId, n);
		if (n == 0) {
			Toast.makeText(this.fragment.mContext, R.string.no_select_time, Toast.LENGTH_SHORT).show();
			return;
		}
		// The switch is set on before the settings are sent; b is passed through unchanged.
		this.fragment.switch_regularMonitor.setNextState(true);
		this.fragment.deviceSettings.settingRegularMonitor(sb.toString(), b);
	}

	public RegularMonitorTimeListener(final DeviceFragment fragment) {
		this.fragment = fragment;
	}
}
