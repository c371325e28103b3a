/*
 * Runs the add-device screens from AddDeviceActivity under Robolectric, with the phone's Wi-Fi
 * shadowed as connected to HomeNet and SCLibrary pointed at DeviceConfigStub on 127.0.0.2. The
 * first test checks that an empty Wi-Fi password brings up a dialog whose positive button moves
 * from step 1 to step 2. The second reaches the factory screen TestConfigActivity through the
 * one-screen menu and five clicks on its indicator. It polls the stub's request queue for the
 * SimpleConfig profile and the test packet, then checks cancelling and the empty-password toast.
 */
package com.telraria.smarthome.ui.activity;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.realtek.simpleconfiglib.SCLibrary;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.stub.DeviceConfigStub;
import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;
import com.telraria.smarthome.ui.fragment.ConfigStep2Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The add-device screens run from AddDeviceActivity (the factory test
 * TestConfigActivity behind the one-screen flow's hidden clicks) with the phone
 * on a home Wi-Fi and the device stand-in (DeviceConfigStub) on 127.0.0.2. The ui packages are
 * instrumented so that the SimpleConfig library's System.loadLibrary is a no-op, as the vendor
 * library's native part is not on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.class,
        instrumentedPackages = {"com.telraria.smarthome.ui.activity", "com.telraria.smarthome.ui.fragment"})
public class AddDeviceFlowTest {
    // The serial DeviceConfigStub reports; the factory test later expects it in
    // TestConfigActivity's text.
    static final String SN = "B0000000ABCD1234";

    @Before
    public void homeWifi() throws Exception {
        // Each test starts from this connection: Wi-Fi on, SSID HomeNet, 2437 MHz, address
        // 127.0.0.1. The profile sent to the device must contain that SSID.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        s.setSSID("HomeNet");
        s.setBSSID("02:00:00:00:00:01");
        s.setMacAddress("02:00:00:00:00:02");
        s.setFrequency(2437);
        s.setLinkSpeed(54);
        s.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // DeviceHost is static, so it is set before each test to the same address the
        // DeviceConfigStub is started on.
        SCLibrary.DeviceHost = DeviceConfigStubHost.HOST;
    }

    /** Where the device stand-in listens (beside the app's socket on 0.0.0.0:8864). */
    static class DeviceConfigStubHost {
        /**
         * The same constant is passed both to SCLibrary and to DeviceConfigStub, so the two always
         * agree.
         */
        static final String HOST = "127.0.0.2";
    }

    @Test
    public void emptyPasswordAsksFirst_yesGoesToStep2() {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
        // Idling lets the first fragment attach before getCurrentFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ConfigStep1Fragment);

        ((EditText) activity.findViewById(R.id.input_wifi_code)).setText("");
        // With an empty password the click asks for confirmation instead of moving to step 2.
        activity.findViewById(R.id.next_step).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the fragment switch triggered by the positive button take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ConfigStep2Fragment);
    }

    @Test
    public void factoryTestBehindHiddenClicksSendsTestPacketToEachAcknowledgingDevice_emptyPasswordToast() throws Exception {
        AppConfig.setDebugMode(true);   // a developer's build, as with the debugger attached
        try (DeviceConfigStub device = new DeviceConfigStub(DeviceConfigStubHost.HOST, SN).start()) {
            AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
            // The one-screen menu item brings up the screen that holds the config_indicator view
            // clicked below.
            shadowOf(add).clickMenuItem(R.id.action_one_screen);
            shadowOf(Looper.getMainLooper()).idle();
            // Five clicks on the indicator, with debug mode on, start TestConfigActivity, which is
            // read back as the next started activity.
            for (int i = 0; i < 5; i++) {
                add.findViewById(R.id.config_indicator).performClick();
            }
            Intent next = shadowOf(add).getNextStartedActivity();
            assertEquals(TestConfigActivity.class.getName(), next.getComponent().getClassName());
            TestConfigActivity activity = Robolectric.buildActivity(TestConfigActivity.class, next).setup().get();
            activity.pwdEv.setText("secret88");
            activity.mConfigConnectButton.performClick();
            String profile = null;
            boolean tested = false;
            // At most 200 rounds of a 50 ms poll, about 10 s, each idling the main looper so
            // callbacks posted there run. The first request starting with "sc:" is kept as the
            // profile, and the loop stops once the stub has received "test".
            for (int i = 0; i < 200 && !tested; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String r = device.requests.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (r != null && r.startsWith("sc:") && profile == null) {
                    profile = r;
                }
                tested = "test".equals(r);
            }
            assertNotNull(profile);
            assertTrue(profile.contains("\"ssid\":\"HomeNet\""));
            assertTrue(profile.contains("\"password\":\"secret88\""));
            assertTrue(tested);
            assertTrue(activity.tv.getText().toString().contains(SN));
            assertEquals("127.0.0.2", activity.currentDeviceIP);

            // A second click while the run is active cancels it and sets bCancel. The start button
            // becomes visible again only after the run stops, so the wait below must come before
            // the empty-password click.
            activity.mConfigConnectButton.performClick();
            assertTrue(activity.bCancel);
            waitUntil("the start button", 5000, () -> activity.mConfigConnectButton.getVisibility() == View.VISIBLE);
            activity.pwdEv.setText("");
            activity.mConfigConnectButton.performClick();
            // The toast appears later than the click, so the test waits for it instead of
            // asserting at once.
            waitUntil("the toast", 5000, () -> ShadowToast.showedToast("Please Enter Password"));
        }
    }
}
