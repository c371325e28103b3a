/*
 * Checks the Messages tab's paging: six presses are stored for the device, the tab first shows the
 * latest five, and a pull on its pull-to-refresh frame brings in the sixth, oldest one at position
 * 0.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Messages tab: it shows the five latest messages; a pull loads the older ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.OneDevice.class)
public class AllMessageFragmentTest {

    @Test
    public void aPullLoadsTheOlderMessages() throws Exception {
        Deviceinfo device = DeviceListManager.getInstance().getDeviceBySn(StartTestApp.OneDevice.FEED_ID);
        long now = System.currentTimeMillis();
        // i runs from 6 down to 1, so the presses are 6 to 1 minutes old and stored oldest first;
        // the oldest, now − 360000 ms, is the one the first page leaves out.
        for (int i = 6; i >= 1; i--) {
            MessagesTestFixtures.press(device, now - i * 60000L, null, null);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            main.mTabViews.get(1).performClick();
            final AllMessageFragment tab = (AllMessageFragment) main.mFragmentAdapter.mFragments.get(1);
            // Waits up to 10000 ms for the first page to hold exactly five rows.
            waitUntil("the five latest messages", 10000, () -> tab.mHMessageAdapter.getCount() == 5);

            MessagesTestFixtures.pull(tab.mPtrFrameLayout, () -> tab.mHMessageAdapter.getCount() == 6);
            assertEquals(6, tab.mHMessageAdapter.getCount());
            // After the pull the oldest press, now − 6 × 60000 = now − 360000 ms, sits at index 0
            // of the manager's list.
            assertEquals(now - 6 * 60000L, tab.mHMessageManager.getMessage(0).getTime().getTime());
        } finally {
            // Tearing down in finally closes the screen even when an assertion above throws.
            controller.pause().stop().destroy();
        }
    }
}
