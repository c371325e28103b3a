package unnamed;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Store for messages that arrived for a client handle and are not yet handed on.
 */
public interface InboundMessageStore {

    /** One stored message. */
    interface InboundMessage {
    }

    String nextId(String clientHandle, String topic, MqttMessage message);

    Iterator<InboundMessage> getMessageIterator(String clientHandle);

    void clearArrivedMessages(String clientHandle);

    boolean acceptMessage(String topic, String payload);
}
