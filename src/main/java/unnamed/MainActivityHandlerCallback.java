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
        // 4100 runs checkMqtt on the single-thread executor, and 4099 shows the wait dialog. 4101
        // dismisses the wait dialog if one exists, and 4098 clears isExit.
        switch (msg.what) {
            case 4100:
                Log.d("MainActivity", "start reconnect");
                activity.singleThreadExecutor.execute(activity.checkMqtt);
                break;
            case 4099:
                Log.d("MainActivity", "click reconnect, show Wait4aWhileFragment");
                MainActivity.dialog.show(activity.getSupportFragmentManager(), "dialog");
                break;
            case 4101:
                Log.d("MainActivity", "after reconnect, dismiss Wait4aWhileFragment");
                Wait4aWhileFragment dialog = MainActivity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 4098:
                activity.isExit = false;
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
