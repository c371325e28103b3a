/*
 * On click, logs and queues two empty messages on the activity's handler, SHOW_DIALOG first and
 * then CLICK_TO_RECONNECT, so the dialog message is handled before the reconnect message.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.MainActivity;

public class ReconnectClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReconnectClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d("MainActivity", "click to reconnect!");
        activity.mHandler.sendEmptyMessage(MainActivity.SHOW_DIALOG);
        activity.mHandler.sendEmptyMessage(MainActivity.CLICK_TO_RECONNECT);
    }
}
