package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.ui.activity.LogActivity;

import de.javawi.jstun.test.demo.StunServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

/**
 * P2P info in the log viewer: the STUN check against JSTUN's server on 127.0.0.1:3478 (changed
 * address 127.0.0.2:3479) shows its NAT type and the phone's mapped address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class P2pInfoFragmentTest {
    private StunServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static String shown(LogActivity log, int id) {
        return ((TextView) log.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNatFindingAndTheMappedAddress() throws Exception {
        AppConfig.setConfig_defaultStunServerURI("127.0.0.1");
        final LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.btnP2p).performClick();
        // the server answers once the screen listens: the check asks again after its first 2 s timeout
        shadowOf(Looper.getMainLooper()).idle();
        server = new StunServer(3478, InetAddress.getByName("127.0.0.1"), 3479, InetAddress.getByName("127.0.0.2"));
        server.start();

        waitUntil("the check's result", 15000, () -> shown(log, R.id.tvNATStyle).length() > 0);
        // nothing translates between the phone and the server here: the mapped address is the phone's own
        assertTrue(shown(log, R.id.tvLog), shown(log, R.id.tvLog).contains("Node is not natted."));
        // no NAT, and the server's answer to test I comes from its own address: the check's NAT type is a UDP firewall
        assertEquals("SYMMETRIC_UDP_FIREWALL", shown(log, R.id.tvNATStyle));
        assertEquals(shown(log, R.id.tvLocalIP), shown(log, R.id.tvInternetIP));
        assertEquals(shown(log, R.id.tvLocalPort), shown(log, R.id.tvInternetPort));
    }
}
