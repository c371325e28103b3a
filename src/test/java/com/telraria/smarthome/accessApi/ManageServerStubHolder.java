package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.stub.ManageServerStub;

/**
 * One manage-server stand-in per test class loader (Robolectric's sandbox): APICloudStorage and
 * APIPayment freeze the host in static finals when they load, so the port must not change after
 * that. Points the app at it and tells this JVM to trust its TLS certificate.
 */
final class ManageServerStubHolder {
    static ManageServerStub stub;

    static synchronized ManageServerStub pointAppAtStub() throws Exception {
        if (stub == null) {
            stub = ManageServerStub.start(0);
            System.setProperty("javax.net.ssl.trustStore", stub.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ManageServerStub.STORE_PASSWORD);
        }
        stub.delayMillis = 0;
        AppConfig.setConfig_defaultManageServerURI("127.0.0.1:" + stub.port());
        return stub;
    }
}
