package unnamed;

import android.content.Context;

import com.telraria.iot.android.mqttservice.MqttAndroidClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttConnection {

    public MqttConnectOptions options;

    /**
     * Status codes as shown by toString: 0 connecting, 1 connected, 2 disconnecting, 3
     * disconnected, 4 error, 5 unknown (the initial value).
     */
    public int status = 5;

    public String clientId = null;

    public String clientName = null;

    public String serverUri = null;

    public int port = 0;

    public ArrayList<String> log = null;

    // Map of topics subscribed to; key is topic name
    public Map<String, Integer> subscriptions = new HashMap<String, Integer>();

    //Instance of the MQTT Client to perform the actual connection
    public MqttAndroidClient client = null;

    public static int instanceCount;

    public ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

    public boolean cleanSession = false;

    public long lastTimestamp = -1;

    public static int subscribedValue = 1;

    /**
     * Leaves log and clientId null; appendLog and equals need the full constructor.
     */
    public MqttConnection() {
    }

    /**
     * Constructor for connection - does not actually connect at
     * this stage but prepares everything so that the client can
     * then "connect".
     *
     * @param clientId
     * @param clientName
     * @param serverURI
     */
    public MqttConnection(String clientId, String clientName,
                          String serverURI, int port,
                          Context context,
                          MqttAndroidClient client,
                          boolean cleanSession) {

        this.clientId = clientId;
        this.clientName = clientName;
        this.serverUri = serverURI;
        this.port = port;

        this.client = client;
        this.cleanSession = cleanSession;
        this.log = new ArrayList<String>();
        appendLog("Client: " + clientName + " created");
    }

    public void appendLog(String message) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy 'at' HH:mm:ss");
        Date date = new Date();
        String[] dateFormat = new String[1];
        dateFormat[0] = df.format(date);
        // The timestamp is appended right after the message, with no separator.
        log.add(message + dateFormat[0]);
    }

    public boolean isSubscribed(String topicName) {
        boolean subscribed = false;

        if (subscriptions != null && subscriptions.size() > 0) {
            if (subscriptions.get(topicName) == null) {
                // If there isn't a topic with this name then we're
                // not subscribed to it!
                return subscribed;
            }

            // Unboxes the stored Integer; a topic counts as subscribed only when its value equals
            // subscribedValue.
            if (subscriptions.get(topicName) == subscribedValue) {
                subscribed = true;
            }
        }

        return subscribed;
    }

    /**
     * @return Returns the status of the underlying connection.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * @return The URI of the server to connect to
     */
    public String getServerUri() {
        return serverUri;
    }

    public boolean isConnected() {
        if (status == 1)
            return true;
        else
            return false;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof MqttConnection)) {
            return false;
        }

        // Identity is the clientId alone, which must be non-null.
        return clientId.equals(((MqttConnection) o).clientId);
    }

    /**
     * Helper to format the string for the UI.
     *
     * @return the "<name>\n <status> <host>" string for the UI.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(clientName);
        sb.append("\n ");

        // Any code outside 0–5 adds no status text, only the space and the URI.
        switch (status) {
            case 1:
                sb.append("Connected to");
                break;
            case 0:
                sb.append("Connecting to");
                break;
            case 2:
                sb.append("Disconnecting from");
                break;
            case 3:
                sb.append("Disconnected");
                break;
            case 4:
                sb.append("An error occurred connecting to");
                break;
            case 5:
                sb.append("Unknown connection status to");
                break;
        }

        sb.append(" ");
        sb.append(serverUri);

        return sb.toString();
    }

    public String getClientId() {
        return clientId;
    }

    public void setStatus(int newStatus) {

        // Listeners are notified only on a real change, synchronously on the calling thread, with
        // the old and new codes boxed.
        if (status != newStatus) {
            int oldStatus = status;
            status = newStatus;
            PropertyChangeEvent event = new PropertyChangeEvent(this,
                    "connectionStatus", oldStatus, status);
            for (PropertyChangeListener listener : listeners) {
                listener.propertyChange(event);
            }
        }
    }

    public MqttAndroidClient getClient() {
        return client;
    }
}
