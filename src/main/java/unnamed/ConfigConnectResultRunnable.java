package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

public class ConfigConnectResultRunnable implements Runnable {
	public final ConfigConnectFragment fragment;

	public ConfigConnectResultRunnable(ConfigConnectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// 通知中继服务器连接成功
		Message msg = Message.obtain();
		msg.what = ConfigConnectFragment.CHANGE_CONFIG_STATUS;
		msg.obj = fragment
				.getString(R.string.config_connect_relay_server_success);
		// Calls the handler directly on the running thread instead of queueing, so the fragment
		// reacts at once to CHANGE_CONFIG_STATUS.
		fragment.handler.handleMessage(msg);
	}

}
