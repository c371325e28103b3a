/*
 * Reports the outcome of an access API operation back to the activity that DeleteConfirmListener
 * holds. On failure it logs the info, clears the inherited showToast flag, dismisses the waiting
 * dialog and sends message 3 with the failure text; on success it runs the base handling, then
 * sends empty message 5.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.common.Log;

public class OperationResultListener extends AccessResultListener {
    public final DeleteConfirmListener activity;

    public OperationResultListener(DeleteConfirmListener activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int status, String info){
        Log.d("AccessResultListener", info);
        showToast = false;
        activity.activity.wait4aWhileFragment.dismiss();
        Message msg_ = Message.obtain();
        msg_.what = 3;
        msg_.obj = activity.activity.getString(R.string.operation_failure);
        activity.activity.handler.sendMessage(msg_);
    }

    @Override
    public void onResultOk(Object data){
        super.onResultOk(data);
        activity.activity.handler.sendEmptyMessage(5);
    }
}
