package com.telraria.smarthome.app;

import android.Manifest;

import com.j256.ormlite.dao.DaoManager;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DatabaseHelper;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.stub.ManageServerStub;

import org.robolectric.Shadows;

/**
 * The app's own AppContext, started the way Android starts the process, after the settings point
 * it at this machine: the manage-server stand-in (127.0.0.1), STUN and the MQTT broker on
 * 127.0.0.1. Each variant stores its devices before the start. Singletons of an earlier test in
 * the same sandbox are dropped first.
 */
public class StartTestApp extends AppContext {

    static ManageServerStub stub;

    /** Phone and storage permissions granted, as after the user allowed them once. */
    protected boolean grantPermissions() {
        return true;
    }

    /** Devices stored before the start. */
    protected void storeDevices(DeviceinfoDao dao) {
    }

    public static synchronized ManageServerStub stub() throws Exception {
        if (stub == null) {
            stub = ManageServerStub.start(0);
            System.setProperty("javax.net.ssl.trustStore", stub.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ManageServerStub.STORE_PASSWORD);
        }
        return stub;
    }

    public static Deviceinfo device(String name, String feedId) {
        return new Deviceinfo(name, feedId, EnumDeviceType.DOOR_BELL, "127.0.0.1", 80,
                System.currentTimeMillis(), "1.0", -60);
    }

    @Override
    public void onCreate() {
        try {
            AppConfig.setConfig_defaultManageServerURI("127.0.0.1:" + stub().port());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppConfig.setConfig_defaultBackupManageServerURI(AppConfig.config_defaultManageServerURI);
        AppConfig.setConfig_defaultStunServerURI("127.0.0.1");
        AppConfig.setConfig_defaultWorkServerURI("127.0.0.1");
        if (grantPermissions()) {
            Shadows.shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        mAppContext = this;
        AppConfig.appConfig = null;
        // A client id of its own, so test runs sharing this machine's broker don't take over each
        // other's MQTT session.
        AppConfig.clientId = "start-" + java.util.UUID.randomUUID().toString().substring(0, 8);
        AppConfig.getAppConfig(this);
        // The app ran on this phone before: its one-time "delete all devices" is done.
        AppConfig.getAppConfig(this).setNotDeleteAllDevice();
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
        }
        DatabaseHelper.instance = null;
        DaoManager.clearCache();
        MessageListManager.instance = null;
        // Screens of an earlier test in this sandbox stay registered; they read a closed database.
        DataBaseChangedSubject.getInstance().observerList.clear();
        DeviceListManager._instance = new DeviceListManager(this);
        isFirstEnterApp = true;
        storeDevices(new DeviceinfoDao(this));
        super.onCreate();
    }

    /** One door bell, "Front door", whose master client on the server is this phone. */
    public static class OneDevice extends StartTestApp {
        public static final String FEED_ID = "B00041000001";

        @Override
        protected void storeDevices(DeviceinfoDao dao) {
            dao.addOrUpdateDevice(device("Front door", FEED_ID));
            new unnamed.SetMasterClientTask(FEED_ID).run();
        }
    }

    /** No device; READ_PHONE_STATE not granted yet. */
    public static class NoPermission extends StartTestApp {
        @Override
        protected boolean grantPermissions() {
            return false;
        }
    }

    /**
     * Three devices: one this phone keeps (status 0), one whose master removed this shared client
     * (status 3), one with a blocked id ("11C01001" in characters 5 to 12).
     */
    public static class ClientStatusSweep extends StartTestApp {
        public static final String KEPT = "B00041000002";
        public static final String SHARED_REMOVED = "B00041000003";
        public static final String BLOCKED = "B00011C01001";

        @Override
        protected void storeDevices(DeviceinfoDao dao) {
            dao.addOrUpdateDevice(device("Kept", KEPT));
            dao.addOrUpdateDevice(device("Shared", SHARED_REMOVED));
            dao.addOrUpdateDevice(device("Blocked", BLOCKED));
            AppConfig config = AppConfig.getAppConfig(this);
            config.setClientStatus(KEPT, 0);
            config.setClientStatus(SHARED_REMOVED, 3);
            config.setClientStatus(BLOCKED, 0);
        }
    }
}
