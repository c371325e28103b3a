/*
 * Checks the broker lookup, master and shared client bookkeeping, server time and timeout handling
 * against the shared ManageServerStub. Each test starts as client A_phone_0001. Every call
 * identifies the phone by the static AppConfig.clientId, so tests that act as another phone swap
 * it and switch back before checking A's view. Each test uses its own device id, so state one test
 * leaves on the stub does not reach another.
 */
package com.telraria.smarthome.accessApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.stub.ManageServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.JsonObject;

/** Broker, master/shared clients and client status, through APIWorkServer and APIMasterClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class MasterClientApiTest {
    ManageServerStub stub;

    @Before
    public void setUp() throws Exception {
        stub = ManageServerStubHolder.pointAppAtStub();
        AccessBase.mContext = RuntimeEnvironment.getApplication();
        AppConfig.clientId = "A_phone_0001";
    }

    /** BrokerConnectThread's path: the broker is fetched, its id bound to its address, the device moved to it. */
    @Test
    public void brokerForDeviceIsFetchedAndStored() throws Throwable {
        JsonObject broker = APIWorkServer.getWorkServer("BRK000000001").getJsonObject("broker");
        String brokerUrl = broker.get("ip").toString();
        AppConfig config = AppConfig.getAppConfig(AccessBase.mContext);
        // Binds the broker's id to its address, which getServerId then reads back by that address.
        config.setServerId(brokerUrl, broker.getInt("id"));
        assertEquals("127.0.0.1", brokerUrl);
        assertEquals(1883, broker.getInt("port"));
        assertEquals(broker.getInt("id"), config.getServerId("127.0.0.1"));
        // checkBrokerConsistency answers 0 for the device's own broker id and 1 for a different
        // id, traced here with id and id + 1.
        assertEquals(0, APIWorkServer.checkBrokerConsistency("BRK000000001", broker.getInt("id")));
        assertEquals(1, APIWorkServer.checkBrokerConsistency("BRK000000001", broker.getInt("id") + 1));
    }

    @Test
    public void clientStatusComesBackAsMapped() {
        String dev = "STA000000001";
        assertTrue(APIMasterClient.setMasterClient(dev));
        // Status values traced in this test: 0 while A is master, 1 after B takes over, 2 once A
        // is a shared client, and 3 after the master removes A.
        assertEquals(0, APIMasterClient.checkClientStatus(dev));
        assertEquals(0, APIMasterClient.getClientStatus(dev)); // kept in AppConfig
        AppConfig.clientId = "B_phone_0002";                   // another phone configures the device
        assertTrue(APIMasterClient.setMasterClient(dev));
        AppConfig.clientId = "A_phone_0001";
        assertEquals(1, APIMasterClient.checkClientStatus(dev));
        assertEquals(0, APIMasterClient.addSharedClient(dev)); // A joins as a shared client
        assertEquals(2, APIMasterClient.checkClientStatus(dev));
        assertEquals(0, APIMasterClient.deleteSharedClient(dev, "A_phone_0001")); // the master removes A
        assertEquals(3, APIMasterClient.checkClientStatus(dev));
    }

    @Test
    public void sharedClientsAreListedAndDeleted() throws Throwable {
        String dev = "SHR000000001";
        assertTrue(APIMasterClient.setMasterClient(dev));
        AppConfig.clientId = "C_phone_0003";
        assertEquals(0, APIMasterClient.addSharedClient(dev));
        AppConfig.clientId = "A_phone_0001";
        JsonObject list = APIMasterClient.getSharedClientsList(dev);
        assertEquals(0, list.getInt("error_code"));
        // C is the only shared client, so it sits at index 0.
        assertEquals("C_phone_0003", list.getJSONArray("shared_clients").getString(0));
        assertEquals(0, APIMasterClient.deleteSharedClient(dev, "C_phone_0003"));
        assertEquals(1, APIMasterClient.deleteSharedClient(dev, "C_phone_0003")); // the server refuses a second time
        assertEquals(1, APIMasterClient.getSharedClientsList(dev).getInt("error_code")); // none left
    }

    @Test
    public void nonZeroErrorCodeRaisesTheApiException() throws Throwable {
        try {
            // An empty device id makes the stub answer error_code 2, and getWorkServer turns that
            // answer's message into the exception.
            APIWorkServer.getWorkServer("");
            fail("error_code 2 must raise");
        } catch (GetResultFromAPIErrorException expected) {
            assertEquals("devId required", expected.getMessage());
        }
    }

    /** The server time (Unix seconds) comes back through TimeFetchThread. */
    @Test
    public void serverTimeIsFetched() throws Throwable {
        // The stub and the test read the same clock, so the 5 s tolerance only has to cover the
        // call's own delay.
        assertTrue(Math.abs(AccessBase.getTime() - System.currentTimeMillis() / 1000) < 5);
    }

    /** An answer later than the 3 s read timeout: the status stays unknown (-1, and -1 is stored), the time is refused. */
    @Test
    public void timeoutIsHandledAsUnknown() throws Throwable {
        // 4000 ms is longer than the 3 s read timeout, and pointAppAtStub sets the delay back to 0
        // for the next test.
        stub.delayMillis = 4000;
        assertEquals(-1, APIMasterClient.checkClientStatus("TMO000000001"));
        // The unknown status is stored as well, so a later getClientStatus reads -1 rather than an
        // older value.
        assertEquals(-1, AppConfig.getAppConfig(AccessBase.mContext).getClientStatus("TMO000000001"));
        try {
            // Without an answer the time comes back as 0, and getTime raises instead of returning
            // it.
            AccessBase.getTime();
            fail("no time without an answer");
        } catch (GetResultFromAPIErrorException expected) {
            assertEquals("the time get from server is 0", expected.getMessage());
        }
    }
}
