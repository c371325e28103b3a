/*
 * Completion happens once, through notifyComplete or notifyFailure. Either one stores Paho's token
 * and any error under waitObject, sets isComplete and wakes every thread blocked in
 * waitForCompletion. It then calls the app's listener outside the lock. Until Paho reports, the
 * broker-side getters return 0, null or false.
 */
package unnamed;

import com.telraria.iot.android.mqttservice.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Token that MqttAndroidClient hands back for one action. It is also the listener given to Paho for
 * that action: when Paho reports, the token completes, wakes waiters and calls the app's listener
 * with itself. Values that only the broker's answer carries (message id, granted QoS, session
 * present, response) come from Paho's own token.
 */
public class MqttTokenBase implements IMqttToken, IMqttActionListener {

    public final MqttAndroidClient client;
    public Object userContext;
    /**
     * setActionCallback may replace this at any time, so the notify methods read it once into a
     * local before checking and calling it.
     */
    public IMqttActionListener listener;
    public final String[] topics;

    /**
     * Monitor for the wait and notify handshake. The volatile fields below are also read without
     * it, by the getters.
     */
    private final Object waitObject = new Object();
    private volatile boolean isComplete = false;
    private volatile MqttException exception;
    /**
     * Paho's token for the same action, null until Paho reports.
     */
    private volatile IMqttToken delegate;

    public MqttTokenBase(MqttAndroidClient client, Object userContext, IMqttActionListener listener, String[] topics) {
        this.client = client;
        this.userContext = userContext;
        this.listener = listener;
        this.topics = topics;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        notifyComplete(asyncActionToken);
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        notifyFailure(asyncActionToken, exception);
    }

    public void notifyComplete(IMqttToken pahoToken) {
        // State is set and waiters are woken while holding the lock. A waiter that saw isComplete
        // false is already in wait() before this block can run, so it cannot miss the notifyAll.
        synchronized (waitObject) {
            delegate = pahoToken;
            isComplete = true;
            waitObject.notifyAll();
        }
        // The app's listener runs after the lock is released, so its code never runs while holding
        // waitObject.
        IMqttActionListener l = listener;
        if (l != null) {
            l.onSuccess(this);
        }
    }

    public void notifyFailure(IMqttToken pahoToken, Throwable cause) {
        synchronized (waitObject) {
            delegate = pahoToken;
            // A cause that is not an MqttException is wrapped so waitForCompletion can rethrow it.
            // The listener still gets the raw cause.
            exception = cause instanceof MqttException ? (MqttException) cause : new MqttException(cause);
            isComplete = true;
            waitObject.notifyAll();
        }
        IMqttActionListener l = listener;
        if (l != null) {
            l.onFailure(this, cause);
        }
    }

    @Override
    public void waitForCompletion() throws MqttException {
        synchronized (waitObject) {
            // The loop rechecks the flag after each wakeup, and it returns at once if the token
            // already completed.
            while (!isComplete) {
                try {
                    waitObject.wait();
                } catch (InterruptedException e) {
                    throw new MqttException(e);
                }
            }
        }
        // A failed action surfaces to the waiter here, after the wait ends.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public void waitForCompletion(long timeout) throws MqttException {
        // A zero or negative timeout means waiting with no limit.
        if (timeout <= 0) {
            waitForCompletion();
            return;
        }
        // For example, timeout 5000 at time T gives end T+5000. A wakeup at T+3000 leaves a 2000
        // ms wait. Once left reaches 0, a client-timeout MqttException is thrown.
        long end = System.currentTimeMillis() + timeout;
        synchronized (waitObject) {
            while (!isComplete) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
                }
                try {
                    waitObject.wait(left);
                } catch (InterruptedException e) {
                    throw new MqttException(e);
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public MqttException getException() {
        return exception;
    }

    @Override
    public void setActionCallback(IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public IMqttActionListener getActionCallback() {
        return listener;
    }

    @Override
    public IMqttAsyncClient getClient() {
        IMqttToken d = delegate;
        return d == null ? null : d.getClient();
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public void setUserContext(Object userContext) {
        this.userContext = userContext;
    }

    @Override
    public Object getUserContext() {
        return userContext;
    }

    @Override
    public int getMessageId() {
        IMqttToken d = delegate;
        return d == null ? 0 : d.getMessageId();
    }

    @Override
    public int[] getGrantedQos() {
        IMqttToken d = delegate;
        return d == null ? null : d.getGrantedQos();
    }

    @Override
    public boolean getSessionPresent() {
        IMqttToken d = delegate;
        // False until Paho's token exists.
        return d != null && d.getSessionPresent();
    }

    @Override
    public MqttWireMessage getResponse() {
        IMqttToken d = delegate;
        return d == null ? null : d.getResponse();
    }
}
