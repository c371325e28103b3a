/*
 * Opens a new device's screen, switches it to NetworkCheckFragment, runs the check, and asserts
 * that the time and push checks report normal with millisecond delays. The device's broker is the
 * local one from the class rule.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.CloudStorageMessageFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telraria.smarthome.R;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.ui.activity.DeviceActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A device's network check (device screen → network check): the manage-server
 * stand-in's time answer and the device's broker (its work server, on this machine) are reported
 * with delays; the work-server address is shown masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class NetworkCheckFragmentTest {

    /**
     * Started once for the class and stopped after it; the push check connects to it.
     */
    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    @Test
    public void reportsTheTimeServerAndTheDevicesBrokerAsReachable() throws Exception {
        // Points the app at the manage server before the device is added and its screen is opened.
        DeviceScreenSupport.pointAppAtManageServer();
        Deviceinfo device = DeviceScreenSupport.addDevice(DeviceScreenSupport.newSerial("B"));
        DeviceActivity activity = DeviceScreenSupport.open(device, 0);
        activity.ChangeFragment(NetworkCheckFragment.class, device);
        // The fragment change completes on the main looper, so this waits until the new fragment
        // is current and its button is bound.
        idleUntil(() -> activity.getCurrentFragment() instanceof NetworkCheckFragment
                && ((NetworkCheckFragment) activity.getCurrentFragment()).test_update != null);
        final NetworkCheckFragment check = (NetworkCheckFragment) activity.getCurrentFragment();

        check.test_update.performClick();
        // Returns only after every check has reported, so all result fields are filled.
        idleUntil(() -> check.checkCount == check.TOTAL_CHECK_COUNT);

        String normal = check.getString(R.string.normal);
        assertEquals(normal, check.tvTimer.getText().toString());
        assertTrue(check.tvTimerDelay.getText().toString().matches("\\d+ms"));
        assertEquals(normal, check.tvPush.getText().toString());
        assertTrue(check.tvPushDelay.getText().toString().matches("\\d+ms"));
        // The first two octets are masked here. The home check instead keeps the first octet and
        // masks the last two.
        assertEquals("*.*.0.1", check.tvWorkServerIP.getText().toString());
    }
}
