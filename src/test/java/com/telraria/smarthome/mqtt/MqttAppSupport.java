package com.telraria.smarthome.mqtt;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DatabaseHelper;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectionManager;

/**
 * Puts the app's process-wide objects in place for one test, the way AppContext.onCreate does,
 * without the services it starts: an AppContext on the test's application, fresh config, database,
 * device and message managers, and the broker on this machine (127.0.0.1) as default work server.
 * Tests using it run on DataLayerTestApp: the real start-up's worker (AppInitTask) would overwrite
 * AppContext.MAC and the formats' MAC while the test runs.
 */
public final class MqttAppSupport {
    private MqttAppSupport() {
    }

    public static AppContext app() {
        AppContext app = new AppContext();
        app.attachBaseContext(RuntimeEnvironment.getApplication());
        AppContext.mAppContext = app;
        AppConfig.appConfig = null;
        AppConfig.getAppConfig(app);
        AppConfig.clientId = "app-" + UUID.randomUUID().toString().substring(0, 8);
        AppConfig.setConfig_defaultWorkServerURI(LocalBroker.HOST);
        AppContext.MAC = "020000A1B2C3";
        DatabaseHelper.instance = null;
        DeviceListManager._instance = new DeviceListManager(app);
        AppContext.mDeviceListManager = DeviceListManager._instance;
        MessageListManager.instance = null;
        AppContext.mMqttConnectionManager = ConnectionManager.getInstance(app);
        AppContext.mMqttConnectionManager.attachContext(app);
        AppContext.mMqttConnectionManager.addStatusListener(app);
        return app;
    }

    /** A device of the serial's type on the broker of this machine, added now. */
    public static Deviceinfo addDevice(String sn, long addTime) {
        EnumDeviceType type = sn.startsWith("M") ? EnumDeviceType.PEEP_HOLE
                : sn.startsWith("J") ? EnumDeviceType.CRYSTAL_BELL
                : sn.startsWith("H") ? EnumDeviceType.CHARM_BELL : EnumDeviceType.DOOR_BELL;
        Deviceinfo d = new Deviceinfo("door " + sn, sn, type, LocalBroker.HOST, -10, addTime, "1.0.0", 0);
        DeviceListManager.getInstance().addDevice(d);
        DeviceListManager.getInstance().updateDeviceList(sn);
        return d;
    }

    public static String newSerial(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
    }
}
