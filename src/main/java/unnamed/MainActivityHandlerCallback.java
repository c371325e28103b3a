/*
 * A Handler.Callback that acts on MainActivity's message codes for reconnecting, the wait dialog
 * and the exit flag. It changes the activity's fields and the shared static dialog, and ignores
 * any other code. It always returns false, so Android also passes each message on to the Handler's
 * own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;

public class MainActivityHandlerCallback implements Handler.Callback {
    public final MainActivity activity;

    public MainActivityHandlerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // CLICK_TO_RECONNECT runs checkMqtt on the single-thread executor, and SHOW_DIALOG shows
        // the wait dialog. DISMISS_DIALOG dismisses the wait dialog if one exists, and
        // APP_EXIT_CHANGED clears isExit.
        switch (msg.what) {
            case MainActivity.CLICK_TO_RECONNECT:
                Log.d("MainActivity", "start reconnect");
                // checkMqtt is handed to the activity's executor rather than run on the handler's
                // thread.
                activity.singleThreadExecutor.execute(activity.checkMqtt);
                break;
            case MainActivity.SHOW_DIALOG:
                Log.d("MainActivity", "click reconnect, show Wait4aWhileFragment");
                MainActivity.dialog.show(activity.getSupportFragmentManager(), "dialog");
                break;
            case MainActivity.DISMISS_DIALOG:
                Log.d("MainActivity", "after reconnect, dismiss Wait4aWhileFragment");
                Wait4aWhileFragment dialog = MainActivity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case MainActivity.APP_EXIT_CHANGED:
                activity.isExit = false;
                break;
            default:
                break;
        }
        // Returning false marks the message as not handled, so the Handler's handleMessage still
        // runs.
        return false;
    }
}
