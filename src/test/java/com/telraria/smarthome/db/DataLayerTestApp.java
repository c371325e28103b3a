package com.telraria.smarthome.db;

import com.j256.ormlite.dao.DaoManager;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.DoorViewMessageListManager;
import com.telraria.smarthome.manager.MessageListManager;

/**
 * Test application for the data-layer tests: it only publishes itself as AppContext.mAppContext
 * (what the DAOs and managers read) and skips the app's start-up (broker, services). Each test
 * gets fresh singletons bound to this application's database. The host plays a phone
 * (StartTestApp.onAPhone).
 */
public class DataLayerTestApp extends AppContext {
    @Override
    public void onCreate() {
        mAppContext = this;
        StartTestApp.onAPhone(this);
        AppConfig.appConfig = null;
        AppConfig.getAppConfig(this);
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
        }
        DatabaseHelper.instance = null;
        DaoManager.clearCache();
        MessageListManager.instance = null;
        DoorViewMessageListManager.__instance = null;
        DeviceListManager._instance = new DeviceListManager(this);
    }
}
