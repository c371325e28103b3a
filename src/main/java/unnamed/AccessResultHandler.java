/*
 * Reports the outcome of an access request to the owning fragment's handler as a message with what
 * set to 6. arg1 is 0 on success and -1 on failure, so the UI side reads both outcomes from a
 * single message type.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.common.Log;

public class AccessResultHandler extends AccessResultListener {
    public final DeleteWechatUserListener owner;

    public AccessResultHandler(DeleteWechatUserListener fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        Log.d("AccessResultListener", errorMessage);
        // Clears the inherited showToast flag on failure only; the success path leaves the flag as
        // it is.
        showToast = false;
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = -1;//failed
        this.owner.fragment.handler.sendMessage(msg);
    }

    @Override
    public void onResultOk(Object obj) {
        // The base success handling runs first, and only then is the success message posted.
        super.onResultOk(obj);
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = 0;//success
        this.owner.fragment.handler.sendMessage(msg);
    }
}
