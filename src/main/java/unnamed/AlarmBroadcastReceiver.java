package unnamed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.ui.activity.AlarmActivity;

/**
 * AlarmActivity's receiver: "ALARM_KILLED" (the ring was killed; extra "replaced" tells a new
 * alarm took its place) closes the window but keeps the notifications; screen off hands over to
 * handleScreenOff.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public final AlarmActivity activity;

    public AlarmBroadcastReceiver(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ALARM_KILLED".equals(action)) {
            activity.dismissNotification(true, intent.getBooleanExtra("replaced", false));
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            activity.handleScreenOff((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
        }
    }
}
