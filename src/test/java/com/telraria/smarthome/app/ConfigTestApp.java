package com.telraria.smarthome.app;

import com.telraria.smarthome.stub.ManageServerStub;

/**
 * StartTestApp with the manage-server stand-in on port 80 of this machine and the manage server
 * setting without a port ("127.0.0.1"): the configuration flows hand the device that server as
 * an address with port 80 (InetAddress.getByName of the setting, "port":80).
 */
public class ConfigTestApp extends StartTestApp {
    static ManageServerStub port80;

    @Override
    public void onCreate() {
        synchronized (StartTestApp.class) {
            if (port80 == null) {
                try {
                    port80 = ManageServerStub.start(80);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            stub = port80;
            System.setProperty("javax.net.ssl.trustStore", stub.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ManageServerStub.STORE_PASSWORD);
        }
        super.onCreate();
        AppConfig.setConfig_defaultManageServerURI("127.0.0.1");
        AppConfig.setConfig_defaultBackupManageServerURI("127.0.0.1");
    }
}
