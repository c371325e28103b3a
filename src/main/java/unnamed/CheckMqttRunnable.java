package unnamed;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.activity.MainActivity;

/**
 * The reconnect the user asked for (note_reconnect): checks and reconnects every MQTT connection,
 * then has the main screen dismiss its wait dialog (message 4101).
 */
public class CheckMqttRunnable implements Runnable {

    public final MainActivity activity;

    public CheckMqttRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppContext.mAppContext.clickToCheckMqttConnection();
        activity.mHandler.sendEmptyMessage(MainActivity.DISMISS_DIALOG);
    }
}
