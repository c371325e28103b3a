/*
 * An MQTT action token that also carries the message being delivered, so delivery callbacks can
 * get it back through getMessage.
 */
package unnamed;

import com.telraria.iot.android.mqttservice.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class DeliveryToken extends MqttTokenBase implements IMqttDeliveryToken {

	public MqttMessage message;

	public DeliveryToken(MqttAndroidClient mqttClientAndroid, Object userContext, IMqttActionListener listener, MqttMessage msg) {
		// Passes null as the base token's last argument; this class keeps only the message.
		super(mqttClientAndroid, userContext, listener, null);
		message = msg;
	}

	@Override
	public MqttMessage getMessage() {
		return message;
	}

}
