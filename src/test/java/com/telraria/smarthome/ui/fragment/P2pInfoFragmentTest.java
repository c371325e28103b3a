package com.telraria.smarthome.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.stunservice.GetNATTypeRunnable;
import com.telraria.smarthome.ui.activity.LogActivity;

import de.javawi.jstun.test.demo.StunServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Issue 14, P2P info in the log viewer: the STUN check against JSTUN's server on this machine reports
 * its steps ("INFO") on the screen as it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class P2pInfoFragmentTest {
    private static StunServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StunServer(3478, InetAddress.getByName("127.0.0.1"), 3479, InetAddress.getByName("127.0.0.2"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheStunCheckAsItRuns() throws Exception {
        AppConfig.setConfig_defaultStunServerURI("127.0.0.1");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.btnP2p).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        P2pInfoFragment p2p = log.p2pFragment;
        // the button's own check may finish before the screen listens; run one more now that it does
        new Thread(new GetNATTypeRunnable(AppContext.mAppContext)).start();
        for (int i = 0; i < 750 && !p2p.tvLog.getText().toString().contains("MAC:"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }

        String shown = p2p.tvLog.getText().toString();
        assertTrue(shown, shown.contains("network type:" + AppContext.networkType));
        assertTrue(shown, shown.contains("MAC:" + AppContext.MAC));
    }
}
