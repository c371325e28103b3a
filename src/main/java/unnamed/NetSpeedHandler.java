/*
 * Message callback for the net-speed service. It broadcasts each speed reading as a NetSpeed
 * intent and counts how many readings it has handled.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.app.GetNetSpeedService;

public class NetSpeedHandler implements Handler.Callback {
    public final GetNetSpeedService service;
    public NetSpeedHandler(GetNetSpeedService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages whose what equals 1 are handled; any other message returns false
        // untouched.
        if(msg.what != 1) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("speed", msg.arg1);
            intent.setAction("NetSpeed");
            service.sendBroadcast(intent);
            // Once the count reaches 10, each reading is followed by a second broadcast of the
            // same intent with speed -1. Returning false lets the Handler's own handling still
            // run.
            service.refreshNum += 1;
            if(service.refreshNum >= 10) {
                intent.putExtra("speed", -1);
                intent.setAction("NetSpeed");
                service.sendBroadcast(intent);
            }

            return false;
        }
    }
}
