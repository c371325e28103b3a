/*
 * Handler callback that stops the given alarm service when it receives a message whose what is
 * 1000; every other message passes through untouched.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.common.AlarmKlaxon;
import com.telraria.smarthome.common.Log;

public class AlarmKillerHandler implements Handler.Callback {
    public final AlarmKlaxon klaxon;

    public AlarmKillerHandler(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Alarm killer message: stop the alarm service.
        if (message.what == 1000) {
            Log.i(AlarmKlaxon.TAG, "*********** Alarm killer triggered ***********");
            klaxon.stopSelf();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
