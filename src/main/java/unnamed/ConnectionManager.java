package unnamed;

import android.content.Context;
import android.util.Log;

import com.telraria.iot.android.mqttservice.MqttAndroidClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Registry of the app's MQTT connections, one per broker, keyed by the handle
 * "tcp://" + host + ":" + port + clientId (MqttConnection.clientId holds the handle, serverUri the
 * bare host). Status codes: 0 connecting, 1 connected, 2 disconnecting, 3 disconnected, 4 error,
 * 5 unknown. Every status change, whether through updateStatus or MqttConnection.setStatus, reaches
 * the ConnectionStatusListeners with the handle.
 */
public class ConnectionManager {
    public static final String TAG = "ConnectionManager";

    private static ConnectionManager instance;

    private Context context;

    /** Live list: callers remove from it, also while iterating. */
    private final List<MqttConnection> connections = new CopyOnWriteArrayList<MqttConnection>();

    private final List<ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<ConnectionStatusListener>();

    private final PropertyChangeListener statusForwarder = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if ("connectionStatus".equals(event.getPropertyName())) {
                notifyListeners(((MqttConnection) event.getSource()).getClientId());
            }
        }
    };

    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    private ConnectionManager(Context context) {
        this.context = context;
    }

    public void addStatusListener(ConnectionStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public MqttConnection getConnection(String clientHandle) {
        if (clientHandle == null) {
            return null;
        }
        for (MqttConnection c : connections) {
            if (clientHandle.equals(c.getClientId())) {
                return c;
            }
        }
        return null;
    }

    public MqttConnection findConnectionByClientHandle(String clientHandle) {
        return getConnection(clientHandle);
    }

    public List<MqttConnection> getConnections() {
        return connections;
    }

    /**
     * Takes the connection out of the registry and drops its network connection.
     */
    public void removeConnection(MqttConnection connection) {
        if (connection == null) {
            return;
        }
        connections.remove(connection);
        connection.listeners.remove(statusForwarder);
        MqttAndroidClient client = connection.getClient();
        if (client != null) {
            client.unregisterResources();
            client.close();
        }
    }

    /** Removes every registered connection with the same handle as the given one. */
    public void removeConnectionByClientHandle(MqttConnection connection) {
        if (connection == null) {
            return;
        }
        for (MqttConnection c : connections) {
            if (c == connection || (c.getClientId() != null && c.getClientId().equals(connection.getClientId()))) {
                removeConnection(c);
            }
        }
    }

    /**
     * Registers the connection for the handle at once (callers read it back right away) and starts
     * connecting; the listener hears the result.
     */
    public void connect(String clientId, String host, int port, boolean ssl, MqttConnectOptions options,
                        IMqttActionListener callbacks, MqttCallback callbackHandler, TraceLogger traceCallback) {
        String uri = (ssl ? "ssl://" : "tcp://") + host + ":" + port;
        String clientHandle = uri + clientId;

        MqttConnection old = getConnection(clientHandle);
        if (old != null) {
            removeConnection(old);
        }

        MqttAndroidClient client = new MqttAndroidClient(context, uri, clientId);
        MqttConnection connection = new MqttConnection(clientHandle, clientId, host, port, context, client,
                options != null && options.isCleanSession());
        connection.options = options;
        connection.listeners.add(statusForwarder);
        connections.add(connection);

        client.setCallback(callbackHandler);
        client.setTraceCallback(traceCallback);
        client.setTraceEnabled(traceCallback != null);

        updateStatus(clientHandle, 0);
        client.connect(options, null, callbacks);
    }

    /**
     * Connects an existing connection again with its own options, using the given callbacks from
     * now on.
     */
    public void reconnect(MqttConnection connection, IMqttActionListener callbacks, MqttCallback callbackHandler,
                          TraceLogger traceCallback) {
        if (connection == null || connection.getClient() == null) {
            return;
        }
        if (!connections.contains(connection)) {
            connection.listeners.remove(statusForwarder);
            connection.listeners.add(statusForwarder);
            connections.add(connection);
        }
        MqttAndroidClient client = connection.getClient();
        if (callbackHandler != null) {
            client.setCallback(callbackHandler);
        }
        if (traceCallback != null) {
            client.setTraceCallback(traceCallback);
            client.setTraceEnabled(true);
        }
        updateStatus(connection.getClientId(), 0);
        client.connect(connection.options, null, callbacks);
    }

    /**
     * Connects again every connection that is not connected, keeping its callbacks.
     */
    public void reconnectAll() {
        for (MqttConnection c : connections) {
            if (!c.isConnected() && c.getClient() != null) {
                updateStatus(c.getClientId(), 0);
                c.getClient().connect(c.options, null, new StatusUpdater(c.getClientId(), 1, 4));
            }
        }
    }

    public void disconnect(String clientHandle, IMqttActionListener listener) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || c.getClient() == null) {
            return;
        }
        updateStatus(clientHandle, 2);
        c.getClient().disconnect(null, listener != null ? listener : new StatusUpdater(clientHandle, 3, 3));
    }

    public void disconnect(String clientHandle, long quiesceTimeout) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || c.getClient() == null) {
            return;
        }
        updateStatus(clientHandle, 2);
        c.getClient().disconnect(quiesceTimeout, null, new StatusUpdater(clientHandle, 3, 3));
    }

    /**
     * Closes every client and empties the registry. Status listeners stay registered.
     */
    public void destroy() {
        for (MqttConnection c : connections) {
            removeConnection(c);
        }
    }

    public void publish(String clientHandle, String topic, byte[] payload, int qos, boolean retained,
                        IMqttActionListener listener) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || c.getClient() == null) {
            Log.d(TAG, "publish " + topic + ": no connection " + clientHandle);
            return;
        }
        c.getClient().publish(topic, payload, qos, retained, null, listener);
    }

    public void subscribe(String clientHandle, String topic, int qos, IMqttActionListener listener) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || c.getClient() == null) {
            Log.d(TAG, "subscribe " + topic + ": no connection " + clientHandle);
            return;
        }
        c.getClient().subscribe(topic, qos, null, listener);
    }

    public void unsubscribe(String clientHandle, String topic, IMqttActionListener listener) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || c.getClient() == null) {
            Log.d(TAG, "unsubscribe " + topic + ": no connection " + clientHandle);
            return;
        }
        c.getClient().unsubscribe(topic, null, listener);
    }

    /** Status code of the connection, 5 (unknown) when there is none. */
    public int getStatus(String clientHandle) {
        MqttConnection c = getConnection(clientHandle);
        return c == null ? 5 : c.getStatus();
    }

    /** Sets the status, then tells the listeners the handle. */
    public void updateStatus(String clientHandle, int status) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null) {
            return;
        }
        c.status = status;
        notifyListeners(clientHandle);
    }

    public void updateSubscription(String clientHandle, String topic, boolean subscribed) {
        setTopicSubscribed(clientHandle, topic, subscribed);
    }

    public void setTopicSubscribed(String clientHandle, String topic, boolean subscribed) {
        MqttConnection c = getConnection(clientHandle);
        if (c == null || topic == null) {
            return;
        }
        c.subscriptions.put(topic, subscribed ? 1 : 0);
    }

    /** Hands the context to every client so it can take callbacks there. */
    public void attachContext(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        for (MqttConnection c : connections) {
            if (c.getClient() != null) {
                c.getClient().registerResources(context);
            }
        }
    }

    /**
     * Brings the registry in line with the devices' brokers, as the subscriptions show them: a
     * connection whose device topics have all been unsubscribed serves no device any more and is
     * removed; one that still serves devices but is not connected is connected again.
     */
    public void refreshConnections(Context context) {
        attachContext(context);
        for (MqttConnection c : connections) {
            if (c.getServerUri() == null) {
                removeConnection(c);
                continue;
            }
            boolean known = !c.subscriptions.isEmpty();
            boolean used = false;
            for (Map.Entry<String, Integer> e : c.subscriptions.entrySet()) {
                if (e.getValue() != null && e.getValue() == MqttConnection.subscribedValue) {
                    used = true;
                    break;
                }
            }
            if (known && !used) {
                Log.d(TAG, "no device left on " + c.getServerUri() + ", remove " + c.getClientId());
                removeConnection(c);
            } else if (used && !c.isConnected() && c.getStatus() != 0 && c.getClient() != null) {
                updateStatus(c.getClientId(), 0);
                c.getClient().connect(c.options, null, new StatusUpdater(c.getClientId(), 1, 4));
            }
        }
    }

    private void notifyListeners(String clientHandle) {
        for (ConnectionStatusListener l : new ArrayList<ConnectionStatusListener>(statusListeners)) {
            l.OnConnectionStatusChanged(clientHandle);
        }
    }

    /** Sets a status when an action the app gave no listener for ends. */
    private class StatusUpdater implements IMqttActionListener {
        private final String clientHandle;
        private final int onSuccess;
        private final int onFailure;

        StatusUpdater(String clientHandle, int onSuccess, int onFailure) {
            this.clientHandle = clientHandle;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        public void onSuccess(IMqttToken token) {
            updateStatus(clientHandle, onSuccess);
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            updateStatus(clientHandle, onFailure);
        }
    }
}
