package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.app.AppContext;

/**
 * Shows toasts asked for from worker threads (AppContext.showToastOnOtherThread): what 1 carries
 * a string resource in arg1, what 2 the text in obj.
 */
public class MessageCallback implements Handler.Callback {

    public MessageCallback() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case AppContext.SHOW_TOAST_INT:
                AppContext.showToast(msg.arg1);
                return true;
            case AppContext.SHOW_TOAST_STRING:
                AppContext.showToast((String) msg.obj);
                return true;
            default:
                return false;
        }
    }
}
