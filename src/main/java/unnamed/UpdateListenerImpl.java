package unnamed;

import com.telraria.smarthome.ui.IUpdateListener;
import com.telraria.smarthome.ui.activity.MainActivity;

/**
 * The main screen's device-list listener: once the list is reloaded (state 2) the wait dialog is
 * dismissed and the unread count is redrawn, on the UI thread.
 */
public class UpdateListenerImpl implements IUpdateListener {

    public final MainActivity activity;

    public UpdateListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(int state, String msg) {
        if (state != 2) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.dialog != null && MainActivity.dialog.isVisible()) {
                    MainActivity.dialog.dismiss();
                }
                if (activity.mFragmentAdapter != null) {
                    activity.updateMessageCount();
                }
            }
        });
    }
}
