/*
 * Click handler for a device row in the settings screen that opens the device page. Only peephole,
 * door bell, crystal bell and charm bell devices respond; other device types ignore the click.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.activity.DeviceActivity;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

public class DeviceDetailOpenListener implements View.OnClickListener {

	public final Deviceinfo deviceInfo;
	public final SettingsFragment settingsFragment;


	public DeviceDetailOpenListener(SettingsFragment settingsFragment,
			Deviceinfo deviceInfo) {
		this.settingsFragment = settingsFragment;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void onClick(View view) {
		/*
		 * 设备为猫眼或门铃类设备时，打开设备设置页面
		 */
		if (deviceInfo.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE
				.getValue()
				|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL
						.getValue()
				|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL
						.getValue()
				|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL
						.getValue()) {
			// The fragment's activity is the launch context, so the click must come while the
			// fragment is attached.
			Intent intent = new Intent(settingsFragment.getActivity(),
					DeviceActivity.class);
			// The extras pass selector 0 and the device record to the device page.
			intent.putExtra("device_fragment", 0);
			intent.putExtra("device_fragment_device", deviceInfo);
			settingsFragment.startActivity(intent);
		}
	}

}
