package com.telraria.smarthome.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.stub.ManageServerStub;
import com.telraria.smarthome.ui.activity.DeviceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.ConnectionManager;
import unnamed.MqttConnection;

/**
 * The device screen as the app opens it (DeviceActivity with the device in its intent), on a
 * DataLayerTestApp, with the app connected to the broker on this machine when a test needs the
 * device stand-in.
 */
public final class DeviceScreenSupport {
    private DeviceScreenSupport() {
    }

    private static ManageServerStub manageServer;

    /**
     * One manage-server stand-in per sandbox: APICloudStorage and APIPayment freeze the host when
     * they load, so its port must not change afterwards.
     */
    public static synchronized ManageServerStub pointAppAtManageServer() throws Exception {
        if (manageServer == null) {
            manageServer = ManageServerStub.start(0);
            System.setProperty("javax.net.ssl.trustStore", manageServer.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ManageServerStub.STORE_PASSWORD);
        }
        AppConfig.setConfig_defaultManageServerURI("127.0.0.1:" + manageServer.port());
        return manageServer;
    }

    /** A device of the serial's type (M peephole, J crystal bell, H charm bell, else doorbell), on this machine's broker. */
    public static Deviceinfo addDevice(String sn) {
        EnumDeviceType type = sn.startsWith("M") ? EnumDeviceType.PEEP_HOLE
                : sn.startsWith("J") ? EnumDeviceType.CRYSTAL_BELL
                : sn.startsWith("H") ? EnumDeviceType.CHARM_BELL : EnumDeviceType.DOOR_BELL;
        AppContext.MAC = "020000A1B2C3";
        AppConfig.setConfig_defaultWorkServerURI(LocalBroker.HOST);
        AppContext.mMqttConnectionManager = ConnectionManager.getInstance(AppContext.mAppContext);
        AppContext.mDeviceListManager = DeviceListManager.getInstance();
        DeviceListManager.getInstance().addDevice(new Deviceinfo("door " + sn, sn, type, LocalBroker.HOST, -10,
                System.currentTimeMillis() - 60000, "1.0.0", -50));
        DeviceListManager.getInstance().updateDeviceList(sn);
        return DeviceListManager.getInstance().getDeviceBySn(sn);
    }

    public static String newSerial(String prefix) {
        return prefix + "1234" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    }

    /** Connects the app to the broker (as AppContext does) and waits until the device's topics are subscribed. */
    public static String connect(final Deviceinfo device) throws Exception {
        PeepHoleMsgFormat._instance = null;
        DoorBellMsgFormat._instance = null;
        CrystalBellMsgFormat.instance = null;
        MeiBellMsgFormat.instance = null;
        AppConfig.clientId = "app-" + UUID.randomUUID().toString().substring(0, 8);
        AppContext.mMqttConnectionManager.attachContext(AppContext.mAppContext);
        // AppContext.onCreate listens for the connection: once connected it subscribes the devices' topics
        AppContext.mMqttConnectionManager.addStatusListener(AppContext.mAppContext);
        AppContext.connect(AppConfig.getClientId(), LocalBroker.HOST, LocalBroker.PORT, false);
        final String handle = AppConfig.getClientHandle(device);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
                return c != null && c.isConnected() && c.isSubscribed(device.getFeedId() + "/state");
            }
        });
        return handle;
    }

    public static void disconnect(String handle) {
        MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
        if (c != null) {
            AppContext.mMqttConnectionManager.removeConnection(c);
        }
    }

    /** Opens the device screen from an intent, as the Settings tab does (extra 0), or the cloud tab (4). */
    public static DeviceActivity open(Deviceinfo device, int which) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class);
        intent.putExtra("device_fragment", which);
        intent.putExtra("device_fragment_device", device);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        // the options menu (and with it the fragment's action bar) is built by a posted runnable
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Runs the main looper until done (at most about 15 s). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }
}
