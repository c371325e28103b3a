/*
 * Runnable that connects an MQTT client and then registers it as its own receiver.
 */
package unnamed;

import com.telraria.iot.android.mqttservice.MqttAndroidClient;

/**
 * 依次执行客户端连接步骤的任务
 */
public class MqttClientTask implements Runnable {
    public final MqttAndroidClient client;

    public MqttClientTask(MqttAndroidClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The connect happens before the receiver is registered.
        MqttAndroidClient.performConnect(client);
        MqttAndroidClient.registerReceiver(client, client);
    }
}
