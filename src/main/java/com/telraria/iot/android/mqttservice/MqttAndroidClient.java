/*
 * Wraps one Paho client for the app. connect() stores the options and token under the object lock,
 * asks for PushService to start, and queues an MqttClientTask on a shared cached pool; doConnect
 * later builds the Paho client if needed, attaches the stored MqttCallback and sets the handle.
 * Disconnect, publish, subscribe and unsubscribe all go through call(), which fails the token with
 * a chosen reason code when no client exists. close() clears the client and handle before tearing
 * the old client down. Trace output reaches the TraceLogger only while tracing is enabled.
 */
package com.telraria.iot.android.mqttservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import unnamed.DeliveryToken;
import unnamed.MqttClientTask;
import unnamed.MqttTokenBase;
import unnamed.TraceLogger;

/**
 * The app's MQTT client for one broker and client id. The MQTT work is done in this process by
 * Paho's MqttAsyncClient; no bound service carries it. Connecting runs as an MqttClientTask on a
 * worker thread. Callbacks (MqttCallback, action listeners) run on Paho's threads.
 * getClientHandle() is null until the first connect and again after close.
 */
public class MqttAndroidClient extends BroadcastReceiver {

    private static final String TAG = "MqttAndroidClient";

    /**
     * One cached pool is shared by every instance; it creates threads on demand and reuses idle
     * ones, so each connect task gets a thread without waiting for other clients.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Not final: registerResources can replace it with a newer context, and connect starts
     * PushService from whichever context is current.
     */
    private Context context;
    private final String serverURI;
    private final String clientId;

    /**
     * Null before the first doConnect and after close; methods that read it outside the lock copy
     * it into a local once, so a concurrent close cannot null it between the check and the use.
     */
    private MqttAsyncClient client;
    private volatile String clientHandle;
    /**
     * Kept here so a client built later by doConnect gets it too.
     */
    private MqttCallback callback;
    private TraceLogger traceCallback;
    private boolean traceEnabled = false;
    private boolean receiverRegistered = false;

    /**
     * connect writes this and connectToken, and doConnect reads them, both under the object lock;
     * each doConnect uses whichever pair was stored last.
     */
    private MqttConnectOptions connectOptions;
    private MqttTokenBase connectToken;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.context = context;
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    public String getClientHandle() {
        return clientHandle;
    }

    public String getServerURI() {
        return serverURI;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * A single read of the field, so a close between the null check and isConnected cannot cause a
     * null dereference.
     */
    public boolean isConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
        MqttAsyncClient c = client;
        if (c != null) {
            c.setCallback(callback);
        }
    }

    public void setTraceCallback(TraceLogger traceCallback) {
        this.traceCallback = traceCallback;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    /**
     * Starts connecting on a worker thread and returns at once; the listener hears the result. A
     * client that is already connected reports success without a new connection.
     */
    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        // The token goes back to the caller before any connecting happens; doConnect later
        // completes it directly or hands it to Paho as the listener.
        MqttTokenBase token = new MqttTokenBase(this, userContext, callback, null);
        // Same lock doConnect holds, so the pool thread never pairs new options with an older
        // token.
        synchronized (this) {
            connectOptions = options == null ? new MqttConnectOptions() : options;
            connectToken = token;
        }
        // A RuntimeException from starting the service is only traced; connecting goes ahead
        // regardless.
        try {
            Intent service = new Intent(context, PushService.class);
            service.setPackage(context.getPackageName());
            context.startService(service);
        } catch (RuntimeException e) {
            traceError(TAG, "PushService not started: " + e);
        }
        // Runs off the caller's thread, so connect returns at once even though building the Paho
        // client and connecting may block.
        pool.execute(new MqttClientTask(this));
        return token;
    }

    /** First step of MqttClientTask: the connection itself. */
    public static void performConnect(MqttAndroidClient c) {
        c.doConnect();
    }

    /** Second step of MqttClientTask: marks the client as receiving for its context. */
    public static void registerReceiver(MqttAndroidClient c, BroadcastReceiver receiver) {
        // Under the client's lock, the same one unregisterResources takes to clear the flag.
        synchronized (c) {
            c.receiverRegistered = true;
        }
        c.traceDebug(TAG, "receiver registered for " + c.clientHandle + ": " + receiver);
    }

    /**
     * Synchronized so it cannot overlap connect updating the stored options and token, or close on
     * another thread.
     */
    private synchronized void doConnect() {
        MqttTokenBase token = connectToken;
        try {
            // Built once and reused across connects; after close it is null again, so the next
            // connect builds a new client with empty in-memory persistence.
            if (client == null) {
                client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            }
            // Attached on every connect so a callback set while no client existed still reaches
            // Paho.
            client.setCallback(callback);
            clientHandle = serverURI + ":" + clientId;
            // An already connected client completes the token here with no exception and no Paho
            // connect call.
            if (client.isConnected()) {
                traceDebug(TAG, "already connected: " + clientHandle);
                token.notifyComplete(null);
                return;
            }
            traceDebug(TAG, "connecting " + clientHandle);
            // The stored token is the Paho listener, so the caller's listener hears the outcome on
            // a Paho thread.
            client.connect(connectOptions, null, token);
        } catch (MqttException e) {
            traceException(TAG, "connect failed: " + clientHandle, e);
            token.notifyFailure(null, e);
        }
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener callback) {
        // 30000 ms is the time Paho allows for in-flight work to finish before disconnecting.
        return disconnect(30000, userContext, callback);
    }

    public IMqttToken disconnect(long quiesceTimeout, Object userContext, IMqttActionListener callback) {
        MqttTokenBase token = new MqttTokenBase(this, userContext, callback, null);
        // With no client, the token fails with CLIENT_ALREADY_DISCONNECTED, while publish,
        // subscribe and unsubscribe use CLIENT_NOT_CONNECTED.
        return call(token, MqttException.REASON_CODE_CLIENT_ALREADY_DISCONNECTED, "disconnect failed: " + clientHandle,
                c -> c.disconnect(quiesceTimeout, null, token));
    }

    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained,
                                      Object userContext, IMqttActionListener callback) {
        // Paho's setQos rejects values outside 0 to 2 with IllegalArgumentException, which reaches
        // the caller instead of failing the token.
        MqttMessage message = new MqttMessage(payload);
        message.setQos(qos);
        message.setRetained(retained);
        DeliveryToken token = new DeliveryToken(this, userContext, callback, message);
        return call(token, MqttException.REASON_CODE_CLIENT_NOT_CONNECTED, "publish failed: " + topic,
                c -> c.publish(topic, message, null, token));
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        MqttTokenBase token = new MqttTokenBase(this, userContext, callback, new String[]{topic});
        return call(token, MqttException.REASON_CODE_CLIENT_NOT_CONNECTED, "subscribe failed: " + topic,
                c -> c.subscribe(topic, qos, null, token));
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback) {
        MqttTokenBase token = new MqttTokenBase(this, userContext, callback, new String[]{topic});
        return call(token, MqttException.REASON_CODE_CLIENT_NOT_CONNECTED, "unsubscribe failed: " + topic,
                c -> c.unsubscribe(topic, null, token));
    }

    /** The Paho call a public method hands on to the client. */
    private interface ClientCall {
        void run(MqttAsyncClient c) throws MqttException;
    }

    /** Runs the call on the current client; with no client, or when it throws, the token fails. */
    private <T extends MqttTokenBase> T call(T token, int reasonIfNoClient, String failure, ClientCall call) {
        // One read of the field; if close runs afterwards, the call still goes to the old client,
        // and any MqttException it throws fails the token.
        MqttAsyncClient c = client;
        if (c == null) {
            // No Paho call happens: the listener hears the failure on the caller's thread before
            // the token is returned.
            token.notifyFailure(null, new MqttException(reasonIfNoClient));
            return token;
        }
        try {
            call.run(c);
        } catch (MqttException e) {
            traceException(TAG, failure, e);
            token.notifyFailure(null, e);
        }
        return token;
    }

    /**
     * Drops the network connection at once and frees the Paho client; getClientHandle() is null
     * afterwards. A later connect builds a new client.
     */
    public synchronized void close() {
        // Both fields are cleared first, so isConnected and new calls stop using this client while
        // it is torn down.
        MqttAsyncClient c = client;
        client = null;
        clientHandle = null;
        if (c == null) {
            return;
        }
        try {
            if (c.isConnected()) {
                // Quiesce 0 means no wait for in-flight work, and 1000 ms is the most it waits for
                // the disconnect itself.
                c.disconnectForcibly(0, 1000);
            }
        } catch (MqttException e) {
            traceException(TAG, "forced disconnect failed", e);
        }
        // Close still runs when the forced disconnect failed; each failure is traced on its own.
        try {
            c.close();
        } catch (MqttException e) {
            traceException(TAG, "close failed", e);
        }
    }

    public void registerResources(Context context) {
        // A null context is ignored and the previous one kept.
        if (context != null) {
            this.context = context;
            if (!receiverRegistered) {
                registerReceiver(this, this);
            }
        }
    }

    public synchronized void unregisterResources() {
        // Only the flag changes, so a later registerResources or connect task sets it again.
        receiverRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        traceDebug(TAG, "received " + intent.getAction());
    }

    private void traceDebug(String tag, String message) {
        // A message is dropped unless tracing is enabled and a TraceLogger has been set.
        if (traceEnabled && traceCallback != null) {
            traceCallback.traceDebug(tag, message);
        }
    }

    private void traceError(String tag, String message) {
        if (traceEnabled && traceCallback != null) {
            traceCallback.traceError(tag, message);
        }
    }

    private void traceException(String tag, String message, Exception e) {
        if (traceEnabled && traceCallback != null) {
            traceCallback.traceException(tag, message, e);
        }
    }
}
