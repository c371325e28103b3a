/*
 * Forwards the KeyguardManager carried in a message's obj to AlarmActivity.keyguardDismiss.
 */
package unnamed;

import android.app.KeyguardManager;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.ui.activity.AlarmActivity;

public class KeyguardHandler implements Handler.Callback{
    public final AlarmActivity activity;

    public KeyguardHandler(AlarmActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.keyguardDismiss((KeyguardManager)msg.obj);
        // Returning false leaves the message for the Handler's own handleMessage as well.
        return false;
    }
}
