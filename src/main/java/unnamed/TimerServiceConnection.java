/*
 * Android calls these two callbacks as the binding to the service is made and lost; each one logs
 * the event and sets the shared app.flag, the only field this class writes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

/**
 * AppContext.conn: records in app.flag whether TimerService is bound, so unbindService only
 * unbinds a bound connection.
 */
public class TimerServiceConnection implements ServiceConnection {

    public final AppContext app;

    public TimerServiceConnection(AppContext app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("AppContext", "TimerService connected");
        app.flag = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i("AppContext", "TimerService disconnected");
        // Android also calls this when an established connection is lost, for example when the
        // service process dies, so the flag is cleared here too.
        app.flag = false;
    }
}
