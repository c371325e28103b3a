/*
 * Drives the app end to end against a broker started for the class: each test adds a fresh device,
 * connects the app and waits until its state, picture and info topics are subscribed. It then has
 * DeviceStub publish frames or await commands, and checks the database, the device list, the
 * observers or the video file. Tests share app singletons and static fields, so setUp clears the
 * cached format instances. tearDown removes the connection and closes DeviceStub before the next
 * test.
 */
package com.telraria.smarthome.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.observe.IStateMessageObserver;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;
import com.telraria.smarthome.stub.DeviceStub;
import com.telraria.smarthome.ui.DeviceConnectionSubject;
import com.telraria.smarthome.ui.IDeviceConnectionObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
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
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import unnamed.MqttConnection;

/**
 * The app joined as it runs: AppContext.connect to the broker on this machine, device topics
 * subscribed when the connection comes up, frames from the device stand-in through
 * MqttCallbackHandler and MqttMsgArrived into the formats, the database and the observers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class MqttMsgArrivedBrokerTest {

    /**
     * Started once for the class and shared by every test; URI, HOST and PORT are read from it by
     * the app, DeviceStub and the extra clients.
     */
    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    /**
     * The MAC the app must put in bytes 6 to 11 of its commands; also sent as the source of the
     * state report in the reset test.
     */
    private static final byte[] APP_MAC = {0x02, 0x00, 0x00, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};

    private AppContext app;
    private String sn;
    private String handle;
    private Deviceinfo device;
    private DeviceStub stub;

    @Before
    public void setUp() throws Exception {
        app = MqttAppSupport.app();
        // Cleared so cached format instances from an earlier test are not reused for this one.
        PeepHoleMsgFormat._instance = null;
        DoorBellMsgFormat._instance = null;
        // With alarms closed the app answers a doorbell picture with CMD_STOP_STREAMING, which the
        // first test waits for.
        AppConfig.getAppConfig(app).setAlarmClose(true);
        sn = MqttAppSupport.newSerial("B");
        // Added one minute in the past so a picture stamped now counts as newer than the device,
        // while one stamped an hour back does not.
        device = MqttAppSupport.addDevice(sn, System.currentTimeMillis() - 60000);
        stub = new DeviceStub(LocalBroker.URI, sn).start();

        AppContext.connect(AppConfig.getClientId(), LocalBroker.HOST, LocalBroker.PORT, false);
        handle = AppConfig.getClientHandle(device);
        // setUp blocks until all three device topics are subscribed, because a non-retained MQTT
        // message published before the subscription would never reach the app.
        waitFor("connected and subscribed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
                return c != null && c.isConnected() && c.isSubscribed(sn + "/state")
                        && c.isSubscribed(sn + "/picture") && c.isSubscribed(sn + "/info");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Removes the app's connection for this device before closing DeviceStub so the next setUp
        // connects from scratch.
        AppContext.mMqttConnectionManager.removeConnection(AppContext.mMqttConnectionManager.getConnection(handle));
        stub.close();
    }

    @Test
    public void doorbellPictureIsStoredUnreadOnceAndTheAlarmIsStopped() throws Exception {
        // In seconds, the unit the picture frame carries; the stored message time is in
        // milliseconds, hence now * 1000 below.
        long now = System.currentTimeMillis() / 1000;
        stub.publishPicture(now, ']', stub.picture(), false);

        final MessageAbstractDao dao = new MessageAbstractDao(app);
        // Polled because the frame reaches the database asynchronously, through the broker and the
        // callback thread.
        waitFor("message stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.countOfUnreadMessages(device) == 1;
            }
        });
        MessageAbstract m = dao.getDeviceMessages(device).get(0);
        assertFalse(m.isRead());
        assertEquals(now * 1000, m.getTime().getTime());

        // Alarms are closed in the settings: the app tells the doorbell to stop streaming.
        byte[] stop = stub.awaitCommand(10000);
        assertNotNull("no stop command", stop);
        assertTrue(DeviceStub.isValidFrame(stop));
        assertEquals(PeepHoleMsgFormat.CMD_STOP_STREAMING, DeviceStub.commandOf(stop));
        // Bytes 6 to 11 of the stop frame must be the app's MAC.
        assertArrayEquals(APP_MAC, Arrays.copyOfRange(stop, 6, 12));

        // The same picture again adds no message.
        stub.publishPicture(now, ']', stub.picture(), false);
        // Waiting for the second stop command shows the repeated picture was fully handled, so a
        // total of 1 means it was treated as a duplicate rather than still in flight.
        assertNotNull(stub.awaitCommand(10000));
        assertEquals(1, dao.countOfTotalMessages(device));
    }

    @Test
    public void pictureFromBeforeTheDeviceWasAddedIsDroppedAndAStaleRetainedOneCleared() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Stamped an hour back, which is 59 minutes before the device was added in setUp, so it is
        // dropped.
        stub.publishPicture(now - 3600, ']', stub.picture(), false);
        // Seven hours old and retained, past the six-hour limit, so the app removes it from the
        // broker.
        stub.publishPicture(now - 7 * 3600, ']', stub.picture(), true);

        // The retained picture older than 6 h is removed from the broker.
        waitFor("retained picture cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // retainedPicture connects a new client on each poll, so each call sees the
                // broker's current retained state.
                return retainedPicture() == null;
            }
        });
        assertEquals(0, new MessageAbstractDao(app).countOfTotalMessages(device));
    }

    @Test
    public void stateReplyToACommandReachesObservers() throws Exception {
        final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<String>();
        IStateMessageObserver observer = new IStateMessageObserver() {
            @Override
            public void onStateMessageReceived(int id, String sourceId, Bundle bundle) {
                // Records the id in hex with the source; the reply to CMD_START_MONITOR arrives
                // with id 0x88, giving "88 " plus the serial.
                seen.add(Integer.toHexString(id) + " " + sourceId);
            }
        };
        StateMessageReceivedSubject.getInstance().addObserver(observer);
        try {
            DoorBellMsgFormat.getInstance(app).publish(PeepHoleMsgFormat.CMD_START_MONITOR, sn, null);

            byte[] command = stub.awaitCommand(10000);
            assertNotNull(command);
            // DeviceStub receives the command as 0x88, the same value the observer later reports.
            assertEquals(0x88, DeviceStub.commandOf(command));
            assertEquals("88 " + sn, seen.poll(10, TimeUnit.SECONDS));
        } finally {
            // Removed in finally because the subject is a singleton shared with later tests.
            StateMessageReceivedSubject.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void failedResetReportSendsTheResetAgain() throws Exception {
        // A state report from the app's MAC with command 4 and payload 1; the app must answer by
        // publishing command 4 to the device again.
        stub.publishState(APP_MAC, 4, new byte[]{1});

        byte[] reset = stub.awaitCommand(10000);
        assertNotNull("no reset command", reset);
        assertTrue(DeviceStub.isValidFrame(reset));
        assertEquals(4, DeviceStub.commandOf(reset));
    }

    @Test
    public void infoReportUpdatesBatteryAndRssi() throws Exception {
        stub.publishInfo(55, -48);

        waitFor("battery stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Battery and RSSI come in one report, so once the battery shows 55 the RSSI is
                // checked directly.
                return DeviceListManager.getInstance().getDeviceBySn(sn).getBattery() == 55;
            }
        });
        assertEquals(-48, DeviceListManager.getInstance().getDeviceBySn(sn).getWifiSignal());
    }

    @Test
    public void healthCheckPassesThenADroppedConnectionIsReportedAndRestored() throws Exception {
        final List<String> states = new ArrayList<String>();
        IDeviceConnectionObserver observer = new IDeviceConnectionObserver() {
            @Override
            public void onDeviceConnected() {
                states.add("connected");
            }

            @Override
            public void onDeviceDisconnected() {
                states.add("disconnected");
            }
        };
        DeviceConnectionSubject.getInstance().addObserver(observer);
        try {
            MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
            // The self-check over the fresh connection must pass before the drop is provoked.
            assertTrue("hello self-check", app.checkPush(c));

            // Another client with the app's id makes the broker drop the app's connection.
            MqttClient intruder = new MqttClient(LocalBroker.URI, AppConfig.getClientId(), new MemoryPersistence());
            MqttConnectOptions keepSession = new MqttConnectOptions();
            keepSession.setCleanSession(false);
            intruder.connect(keepSession);
            waitFor("connection lost", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The test thread is Robolectric's main thread, so posted callbacks run only
                    // when it idles the main looper inside each poll.
                    shadowOf(Looper.getMainLooper()).idle();
                    // Waits for connection status 3 together with the disconnected notification.
                    return AppContext.mMqttConnectionManager.getStatus(handle) == 3 && states.contains("disconnected");
                }
            });
            // The intruder must leave before the reconnect, or it and the app would keep
            // contending for the same client id.
            intruder.disconnect();
            intruder.close();

            app.checkMqttConnection();

            waitFor("reconnected and subscribed", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    shadowOf(Looper.getMainLooper()).idle();
                    MqttConnection now = AppContext.mMqttConnectionManager.getConnection(handle);
                    // Only the last notification counts, so disconnected followed by connected
                    // passes.
                    return now != null && now.isConnected() && now.isSubscribed(sn + "/info")
                            && "connected".equals(states.get(states.size() - 1));
                }
            });
            // A new report proves the restored connection is subscribed again, not just connected.
            stub.publishInfo(66, -50);
            waitFor("reports flow again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return DeviceListManager.getInstance().getDeviceBySn(sn).getBattery() == 66;
                }
            });
        } finally {
            DeviceConnectionSubject.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void streamingOverTheBrokerWritesVideoFramesToTheVideoFile() throws Exception {
        // Reset so the handler starts a new video file and sets videoPath for this stream.
        MqttCallbackHandler.isfirst = true;
        MqttCallbackHandler.videoPath = null;
        // The device answers "keep streaming" with 1 and streams its camera through the broker.
        DoorBellMsgFormat.getInstance(app).publish(PeepHoleMsgFormat.CMD_KEEP_STREAMING, sn, null);
        waitFor("frames written", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String path = MqttCallbackHandler.videoPath;
                // The file must exceed gap 2 + header record 8 + gap 2 + record header 8 + 100
                // bytes of frame, enough to cover every offset checked below.
                return path != null && new File(path).length() > 2 + 8 + 2 + 8 + 100;
            }
        });
        byte[] data = Files.readAllBytes(new File(MqttCallbackHandler.videoPath).toPath());
        // Bytes 2 to 9 are the header record that follows the first 2-byte gap.
        assertArrayEquals(new byte[]{0x6d, 0x6a, 0x70, 0x67, 0x0a, 0, 0, 0}, Arrays.copyOfRange(data, 2, 10));
        // then the device's records: "00dc", a little-endian size, a JPEG
        assertEquals("00dc", new String(data, 12, 4, "US-ASCII"));
        // A JPEG starts with FF D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOfRange(data, 20, 22));
    }

    /** The retained message the broker holds on <sn>/picture, or null. */
    private byte[] retainedPicture() throws Exception {
        final LinkedBlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();
        // The client id is built from this test's serial, so it never takes over the app's
        // session.
        MqttClient probe = new MqttClient(LocalBroker.URI, "probe-" + sn, new MemoryPersistence());
        probe.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Only retained, non-empty payloads count; an empty retained payload is how MQTT
                // clears one, so it is treated as none.
                if (message.isRetained() && message.getPayload().length > 0) {
                    got.add(message.getPayload());
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        probe.connect();
        probe.subscribe(sn + "/picture", 0);
        // The broker sends a retained message right after the subscription; if none arrives within
        // 500 ms, null is returned.
        byte[] retained = got.poll(500, TimeUnit.MILLISECONDS);
        probe.disconnect();
        probe.close();
        return retained;
    }

    /**
     * Polls every 50 ms for up to 15 seconds and fails with the description on timeout; an
     * exception thrown by the condition ends the wait at once.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            Thread.sleep(50);
        }
    }
}
