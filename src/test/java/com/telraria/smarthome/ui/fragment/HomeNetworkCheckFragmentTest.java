/*
 * Runs the home network check against a local MQTT broker and checks the access, time and push
 * results and the masked manage-server address. It also feeds "NetSpeed" broadcasts to check how
 * speeds are formatted and classed. Both tests go through runCheck, which points the static
 * work-server setting at the broker, starts the check and waits until every check has reported.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.CloudStorageMessageFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.ui.activity.HomeNetworkCheckActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home network check (Settings → home network check): the manage-server stand-in
 * answers its API and time, the local broker takes the push (MQTT) connection; the measured speed
 * is classed from B/s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.class)
public class HomeNetworkCheckFragmentTest {

    /**
     * As a class rule, one broker is started before the first test and stopped after the last, so
     * both tests share it.
     */
    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    /**
     * workServer is static and is set before the activity is built, so the fragment's push check
     * picks up the broker's host when it runs. The value also stays set for later tests in the
     * same JVM.
     */
    private HomeNetworkCheckFragment runCheck() throws Exception {
        // the work-server setting points the push check at this machine's broker
        HomeNetworkCheckFragment.workServer = LocalBroker.HOST;
        HomeNetworkCheckActivity activity = Robolectric.buildActivity(HomeNetworkCheckActivity.class).setup().get();
        final HomeNetworkCheckFragment check = (HomeNetworkCheckFragment) activity.getCurrentFragment();
        // The click starts the checks. The wait ends once checkCount reaches TOTAL_CHECK_COUNT, so
        // every result field is filled when this returns.
        check.test_update.performClick();
        idleUntil(() -> check.checkCount == check.TOTAL_CHECK_COUNT);
        return check;
    }

    @Test
    public void reportsTheStandInManageServerAndTheLocalBrokerAsReachableWithDelays() throws Exception {
        HomeNetworkCheckFragment check = runCheck();
        String normal = check.getString(R.string.normal);

        assertEquals(check.TOTAL_CHECK_COUNT, check.checkCount);
        assertEquals(normal, check.tvAccess.getText().toString());
        // A delay is shown as whole digits followed by "ms", for example "12ms".
        assertTrue(check.tvAccessDelay.getText().toString().matches("\\d+ms"));
        assertEquals(normal, check.tvTimer.getText().toString());
        assertTrue(check.tvTimerDelay.getText().toString().matches("\\d+ms"));
        assertEquals(normal, check.tvPush.getText().toString());
        assertTrue(check.tvPushDelay.getText().toString().matches("\\d+ms"));
        // Only the first octet of the manage-server address is shown; the other two fields are
        // masked.
        assertEquals("127.*.*", check.tvManageServerIP.getText().toString());
    }

    @Test
    public void theSpeedIsClassedFromBytesPerSecond() throws Exception {
        HomeNetworkCheckFragment check = runCheck();
        // The three arrays are parallel, one entry per speed. For example, 1572864 B/s is 1.5 ×
        // 1048576 and shows as "1.50 MB/s". 19 × 1024 = 19456 is still very slow, while 20 × 1024
        // is the first sample classed as slow.
        int[] speeds = {500, 19 * 1024, 20 * 1024, 50 * 1024, 100 * 1024, 200 * 1024, 1572864};
        String[] shown = {"500 B/s", "19 KB/s", "20 KB/s", "50 KB/s", "100 KB/s", "200 KB/s", "1.50 MB/s"};
        int[] classes = {R.string.very_slow, R.string.very_slow, R.string.slow, R.string.normal, R.string.quick,
                R.string.very_quick, R.string.very_quick};
        for (int i = 0; i < speeds.length; i++) {
            // The speed is sent as an int extra named "speed". Idling the main looper lets the
            // fragment's receiver update both text views before they are read.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NetSpeed").putExtra("speed", speeds[i]));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(shown[i], check.tvNetSpeed.getText().toString());
            assertEquals(check.getString(classes[i]), check.tvNetSpeedState.getText().toString());
        }
    }
}
