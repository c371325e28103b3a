/*
 * Handler callback that passes time-out messages on to the monitor's timeOutListener.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.app.AppMonitor;

public class TimeOutHandlerCallback implements Handler.Callback {
    public final AppMonitor monitor;

    public TimeOutHandlerCallback(AppMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean handleMessage(Message message) {
        // 129: time-out message
        if(message.what == 129) {
            monitor.timeOutListener.onTimeOut();
        }

        // Returning false lets the Handler's own handleMessage still run for every message,
        // including 129.
        return false;
    }
}
