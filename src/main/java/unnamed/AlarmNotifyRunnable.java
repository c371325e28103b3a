/*
 * Holds a context, message text and alarm type from construction, and when run passes all three to
 * Notify.callAlarmActivity, so the call can be posted to run later on another thread.
 */
package unnamed;

import android.content.Context;

import com.telraria.smarthome.common.Notify;

public final class AlarmNotifyRunnable implements Runnable {
	
    public final Context context;
    public final String message;
    public final int alarmType;

    public AlarmNotifyRunnable(Context context, String message, int alarmType) {
        super();
        this.context = context;
        this.message = message;
        this.alarmType = alarmType;
    }

    @Override
    public void run() {
        Notify.callAlarmActivity(this.context, this.message, this.alarmType);
    }
    
}
