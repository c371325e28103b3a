/*
 * Runs the application's MQTT connection check off the calling thread, logging under the
 * AppInitReceiver tag before and after it.
 */
package unnamed;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

public class MqttConnectionChecker extends Thread {
    public MqttConnectionChecker(AppBroadcastThread appBroadcastThread) {
    }

    public void run() {
        super.run();
        Log.i("AppInitReceiver", "start to check mqtt connection");
        // check connection with mqtt server
        AppContext.mAppContext.checkMqttConnection();
        Log.i("AppInitReceiver", "finish checking mqtt connection ");

    }
}
