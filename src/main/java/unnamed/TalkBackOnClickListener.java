/*
 * Confirms enabling talk-back for the fragment's device.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class TalkBackOnClickListener implements
		DialogInterface.OnClickListener {
	public final DeviceFragment fragment;

	public TalkBackOnClickListener(DeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The on state is saved under the device id before the row text changes to the on label.
		AppConfig.getAppConfig(fragment.mContext).setTalkBackState(
				fragment.deviceId, true);
		fragment.function_talkBack
				.setContentText(R.string.on2);
	}

}
