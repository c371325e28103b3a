package com.telraria.smarthome.app;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore;

import com.j256.ormlite.dao.DaoManager;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DatabaseHelper;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.stub.ManageServerStub;
import com.telraria.smarthome.stub.MediaProviderStub;
import com.telraria.smarthome.stub.WeixinApiStub;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.BindException;

/**
 * The app's own AppContext, started the way Android starts the process, after the settings point
 * it at this machine: the manage-server stand-in (127.0.0.1), STUN and the MQTT broker on
 * 127.0.0.1. Each variant stores its devices before the start. Singletons of an earlier test in
 * the same sandbox are dropped first. The host plays a phone (onAPhone), and the WeChat API
 * stand-in serves api.weixin.qq.com:443, which surefire's jdk.net.hosts.file maps to this machine.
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
            try {
                WeixinApiStub.start(443);
            } catch (BindException e) {
                // another run on this machine serves it, with the same certificate
            }
            // its trust store holds the manage server's certificate too
            System.setProperty("javax.net.ssl.trustStore", WeixinApiStub.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ManageServerStub.STORE_PASSWORD);
        }
        return stub;
    }

    /**
     * What a phone gives the app at its start: its media store, and "modify system settings" not
     * yet allowed (the user allows it on the page SettingsFragment opens: allowWriteSettings).
     */
    public static void onAPhone(Application app) {
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
        writeSettings(app, AppOpsManager.MODE_DEFAULT);
    }

    /** The user allows "modify system settings" for the app on the phone's settings page. */
    public static void allowWriteSettings(Context app) {
        writeSettings(app, AppOpsManager.MODE_ALLOWED);
    }

    private static void writeSettings(Context app, int mode) {
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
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
        onAPhone(this);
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
