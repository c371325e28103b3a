/*
 * Runs ConnectionManager against the broker that the LocalBroker class rule provides, with a
 * DeviceStub client acting as the device. setUp connects with a persistent session and waits for
 * the status listener to report 0 and then 1. action() and callback feed connect, subscribe and
 * connection-loss results back into the manager. The tests send a command and read its reply,
 * force a drop and reconnect, remove the connection, and let a refresh drop a connection that has
 * no subscribed topic. Statuses seen here are 0 on starting, 1 connected, 3 lost, 4 failed, and 5
 * for a handle the manager no longer holds.
 */
package com.telraria.smarthome.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telraria.smarthome.stub.DeviceStub;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectionManager;
import unnamed.ConnectionStatusListener;
import unnamed.MqttConnection;

/**
 * ConnectionManager and the mqttservice client against the real broker (mosquitto on 127.0.0.1)
 * and the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttBrokerConnectionTest {

    /**
     * Started once for the class; LocalBroker stops mosquitto afterwards only when it started it.
     */
    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    /**
     * A fresh client id for each test keeps one test's persistent session from reaching another.
     */
    private final String clientId = "app-" + UUID.randomUUID().toString().substring(0, 8);
    private final String sn = "B" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    /**
     * The manager's key for this connection is the broker URI and client id run together, which
     * getConnection(handle) finds in setUp.
     */
    private final String handle = "tcp://" + LocalBroker.HOST + ":" + LocalBroker.PORT + clientId;

    private ConnectionManager manager;
    private final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
    private final LinkedBlockingQueue<Object[]> arrived = new LinkedBlockingQueue<Object[]>();
    private DeviceStub device;

    /** What the app's ActionListener(CONNECT/SUBSCRIBE) does with a result. */
    private IMqttActionListener action(final boolean connect, final String topic) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                if (connect) {
                    // Status 1 is what makes isConnected true in setUp.
                    manager.updateStatus(handle, 1);
                } else {
                    // Marks the topic subscribed, which ends the wait in subscribe().
                    manager.updateSubscription(handle, topic, true);
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                if (connect) {
                    // A failed subscription is not reported, so subscribe() then times out and
                    // fails its assert.
                    manager.updateStatus(handle, 4);
                }
            }
        };
    }

    /** What the app's MqttCallbackHandler does: hand messages on, mark a lost connection 3. */
    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            MqttConnection c = manager.getConnection(handle);
            // The connection may already be gone from the manager, for example after
            // removeConnection.
            if (c != null) {
                // Setting 3 reaches the status listener, which is how the drop test sees it in the
                // queue.
                c.setStatus(3);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            arrived.add(new Object[]{topic, message.getPayload()});
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        manager = ConnectionManager.getInstance(context);
        manager.addStatusListener(new ConnectionStatusListener() {
            @Override
            public void OnConnectionStatusChanged(String h) {
                // The manager comes from getInstance, so the statuses of any other connection it
                // holds are kept out of the queue.
                if (handle.equals(h)) {
                    statuses.add(manager.getStatus(h));
                }
            }
        });
        device = new DeviceStub(LocalBroker.URI, sn).start();

        MqttConnectOptions options = new MqttConnectOptions();
        // Keeping the session lets the broker hold subscriptions across a drop, which the
        // reconnect test relies on.
        options.setCleanSession(false);
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(90);
        // Sets a last-will message that the broker publishes on "fail" if the connection ends
        // abnormally.
        options.setWill("fail", "fail".getBytes(), 0, false);
        manager.connect(clientId, LocalBroker.HOST, LocalBroker.PORT, false, options, action(true, null), callback,
                new MqttTraceCallback());
        // Registered at once, before the broker answers.
        assertNotNull(manager.getConnection(handle));
        // 0 is reported as soon as connect is called, and 1 once the broker accepts.
        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(manager.getConnection(handle).isConnected());
        assertNotNull(manager.getConnection(handle).getClient().getClientHandle());
    }

    @After
    public void tearDown() throws Exception {
        manager.removeConnection(manager.getConnection(handle));
        device.close();
    }

    private void subscribe(String topic) throws InterruptedException {
        manager.subscribe(handle, topic, 0, action(false, topic));
        // Polls every 20 ms, for up to five seconds, for the success listener's mark.
        long end = System.currentTimeMillis() + 5000;
        while (!manager.getConnection(handle).isSubscribed(topic) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(topic, manager.getConnection(handle).isSubscribed(topic));
    }

    private byte[] next(String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Messages on other topics are taken from the queue and dropped, and null means
            // nothing matched within ten seconds.
            Object[] m = arrived.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (m != null && topic.equals(m[0])) {
                return (byte[]) m[1];
            }
        }
        return null;
    }

    @Test
    public void commandFromAppReachesDeviceAndItsAckComesBack() throws Exception {
        subscribe(sn + "/state");
        byte[] mac = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};
        // A command block 0x85 with a one-byte payload, framed with the MAC above.
        byte[] command = DeviceStub.frame(mac, 1700000000, DeviceStub.block(0xBB, 0x85, new byte[]{1}));

        manager.publish(handle, sn + "/cmd", command, 0, false, null);

        assertArrayEquals(command, device.awaitCommand(10000));
        byte[] ack = next(sn + "/state");
        assertNotNull("no ACK on " + sn + "/state", ack);
        assertTrue(DeviceStub.isValidFrame(ack));
        // The reply carries the sender MAC back at bytes 6 to 11, with 0xAA at byte 18 and the
        // same command 0x85.
        assertArrayEquals(mac, Arrays.copyOfRange(ack, 6, 12));
        assertEquals(0xAA, ack[18] & 0xFF);
        assertEquals(0x85, DeviceStub.commandOf(ack));
    }

    @Test
    public void droppedConnectionIsReportedAndReconnected() throws Exception {
        subscribe(sn + "/info");
        // Another client taking the same client id makes the broker drop the app's connection.
        MqttClient intruder = new MqttClient(LocalBroker.URI, clientId, new MemoryPersistence());
        MqttConnectOptions keepSession = new MqttConnectOptions();
        keepSession.setCleanSession(false);
        intruder.connect(keepSession);
        // connectionLost sets 3 within ten seconds of the second client connecting.
        assertEquals(Integer.valueOf(3), statuses.poll(10, TimeUnit.SECONDS));
        assertEquals(3, manager.getStatus(handle));
        intruder.disconnect();
        intruder.close();

        // Reconnecting reports 0 and then 1 again, like the first connect.
        manager.reconnectAll();

        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), statuses.poll(10, TimeUnit.SECONDS));
        // The session (cleanSession false) kept the subscription: reports flow again.
        device.publishInfo(77, -60);
        // Arrives without a new subscribe call.
        byte[] info = next(sn + "/info");
        assertNotNull(info);
        assertTrue(DeviceStub.isValidFrame(info));
    }

    @Test
    public void removedConnectionIsClosedAndUnknown() throws Exception {
        MqttConnection c = manager.getConnection(handle);
        manager.removeConnection(c);
        assertNull(manager.getConnection(handle));
        // A handle the manager no longer holds reports 5, and the removed client is disconnected
        // with no client handle.
        assertEquals(5, manager.getStatus(handle));
        assertNull(c.getClient().getClientHandle());
        assertTrue(!c.getClient().isConnected());
    }

    @Test
    public void refreshDropsAConnectionNoDeviceIsSubscribedOnAnyMore() throws Exception {
        subscribe(sn + "/state");
        manager.refreshConnections(RuntimeEnvironment.getApplication());
        // While a topic is subscribed, refresh keeps the connection.
        assertNotNull(manager.getConnection(handle));

        // The device moved to another broker: its topics here were unsubscribed.
        manager.setTopicSubscribed(handle, sn + "/state", false);
        // Held before the refresh, since getConnection returns null once the connection is
        // dropped.
        MqttConnection c = manager.getConnection(handle);
        manager.refreshConnections(RuntimeEnvironment.getApplication());

        assertNull(manager.getConnection(handle));
        assertTrue(!c.getClient().isConnected());
    }
}
