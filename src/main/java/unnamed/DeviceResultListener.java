/*
 * Answers a device request by posting a runnable to MainHandler: OperationFailureRunnable on
 * failure and SwitchToggleTask on success, each given this listener, so the follow-up work runs on
 * that handler's thread rather than the caller's.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DeviceResultListener extends AccessResultListener {

	public final DeviceFragment fragment;

	public DeviceResultListener(DeviceFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onFail(int errorCode, String errorMsg) {
		Log.d("AccessResultListener", errorMsg);
		super.showToast = false;

		MainHandler.getInstance().post(new OperationFailureRunnable(this));
	}

	@Override
	public void onResultOk(Object obj) {
		MainHandler.getInstance().post(new SwitchToggleTask(this));
	}

}
