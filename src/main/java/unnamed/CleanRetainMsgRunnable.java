package unnamed;

import com.telraria.smarthome.mqtt.MqttMsgArrived;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Clears a stale retained picture: publishes an empty retained message on its topic over the
 * connection the picture came in on, so the broker stops handing it out.
 */
public class CleanRetainMsgRunnable implements Runnable {
    public final MqttMsgArrived msgArrived;
    public final String topic;
    public final MqttMessage message;
    public final String deviceSn;

    public CleanRetainMsgRunnable(MqttMsgArrived msgArrived, String topic, MqttMessage message, String deviceSn) {
        this.msgArrived = msgArrived;
        this.topic = topic;
        this.message = message;
        this.deviceSn = deviceSn;
    }

    @Override
    public void run() {
        ConnectionManager.getInstance(msgArrived.mContext).publish(msgArrived.clientHandle, topic, new byte[0], 0, true, null);
    }
}
