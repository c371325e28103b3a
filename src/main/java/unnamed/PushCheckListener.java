package unnamed;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the answer of one MQTT connect made by a push (MQTT) check.
 */
public class PushCheckListener implements IMqttActionListener {
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile boolean connected;

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        connected = true;
        done.countDown();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        connected = false;
        done.countDown();
    }

    /** Whether the broker accepted the connection within the given seconds. */
    public boolean await(int seconds) {
        try {
            done.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return connected;
    }

    /**
     * Whether the broker at server:1883 takes an MQTT connection for this client: an open
     * connection of ConnectionManager counts at once, otherwise one is made through it.
     */
    public static boolean checkBroker(android.content.Context context, String server) {
        String clientId = com.telraria.smarthome.app.AppConfig.getClientId();
        ConnectionManager manager = ConnectionManager.getInstance(context);
        MqttConnection conn = manager.findConnectionByClientHandle("tcp://" + server + ":1883" + clientId);
        if (conn != null && conn.isConnected()) {
            return true;
        }
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        options.setCleanSession(true);
        options.setConnectionTimeout(5);
        PushCheckListener listener = new PushCheckListener();
        manager.connect(clientId, server, 1883, false, options, listener, null, null);
        return listener.await(8);
    }
}
