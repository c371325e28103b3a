/*
 * Routes the outcome of a cloud-storage message request back to its fragment. A failure dismisses
 * the waiting dialog when needed and posts message 2 with a load-failure text; a success hands the
 * JSON to the fragment and then posts message 1.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

public class CloudStorageMessageResultListener extends AccessResultListener {
	
	public final CloudStorageMessageFragment fragment;
	
	public CloudStorageMessageResultListener(CloudStorageMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onFail(int errorCode, String errorMsg) {
		Log.d("AccessResultListener", errorMsg);
		super.showToast = false;
		// The waiting dialog is dismissed only while latestMsgId still equals Integer.MAX_VALUE
		// and the dialog exists and is showing.
		if (fragment.latestMsgId == Integer.MAX_VALUE
		        && fragment.wait4aWhileFragment != null
		        && !fragment.wait4aWhileFragment.isHidden()) {
		    fragment.wait4aWhileFragment.dismiss();
		}
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = fragment.getString(R.string.load_fail);
		fragment.handler.sendMessage(msg);
	}

	@Override
	public void onResultOk(Object obj) {
		super.onResultOk(obj);

		JsonObject message = (JsonObject) obj;
		fragment.handleMessageJsonData(message);
		// Sent only after handleMessageJsonData returns, so the handler's what 1 case sees the
		// data already applied.
		fragment.handler.sendEmptyMessage(1);
	}

}
