/*
 * Seeds a new doorbell two days after install, opens the Home tab under a zh-rCN locale and waits
 * for the share promo to appear with a note and no counted click. It then clicks share, relays the
 * WeChat answer intent to WXEntryActivity, and waits until the promo shows statistics with the
 * click counted. The controller is destroyed in a finally block whatever the outcome.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The Home tab's share promo: the click sends the share to WeChat (the stand-in), whose
 * answer the server counts; the promo then shows the share's statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeSharePromoTest.NewDoorbell.class, qualifiers = "zh-rCN")
public class HomeSharePromoTest {

    /** A new doorbell (sixth character 4 or above), on a phone where the app was installed two days ago. */
    public static class NewDoorbell extends StartTestApp {
        /**
         * The sixth character of this serial is '4', which meets the javadoc's "4 or above" rule
         * for a new doorbell.
         */
        static final String FEED_ID = "B00044000001";

        @Override
        protected void storeDevices(DeviceinfoDao dao) {
            // The device is stored before the task below runs for the same feed id.
            dao.addOrUpdateDevice(device("Front door", FEED_ID));
            new unnamed.SetMasterClientTask(FEED_ID).run();
            // 2 × 86400000 ms is 172800000 ms, that is 48 hours. The L suffix keeps the product in
            // long arithmetic.
            AppConfig.getAppConfig(this).setAPPInstallTime(System.currentTimeMillis() - 2 * 86400000L);
        }
    }

    @Test
    public void thePromoClickIsCountedAndShown() throws Exception {
        final AppConfig config = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The Home fragment is the first entry in the main screen's fragment adapter.
            final HomeFragment home = (HomeFragment) controller.get().mFragmentAdapter.mFragments.get(0);
            // A click count of -1 marks a promo that is shown but not yet counted. The note must
            // also be non-empty before clicking.
            waitUntil("the promo", 20000, () -> home.ll_share.getVisibility() == View.VISIBLE
                    && config.getShareClickCount(NewDoorbell.FEED_ID) == -1 && !config.getShareNote(NewDoorbell.FEED_ID).isEmpty());
            assertEquals(View.GONE, home.ll_share_statistics.getVisibility());

            home.shareToWX.performClick();
            // Other activities may be started before the WeChat answer, so this skips them until
            // the WXEntryActivity intent appears. It yields null if no such intent is ever found.
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (answer != null && !answer.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
                answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull("WeChat's answer", answer);
            // The transaction extra carries the feed id, which ties WeChat's answer back to this
            // device's promo.
            assertEquals(NewDoorbell.FEED_ID, answer.getStringExtra("_wxapi_baseresp_transaction"));
            // Launching WXEntryActivity with the intent hands the answer to the app, which then
            // reports the share.
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

            waitUntil("the counted share", 20000, () -> home.ll_share_statistics.getVisibility() == View.VISIBLE);
            // The count moves from -1 to 0 once the share has been counted.
            assertEquals(0, config.getShareClickCount(NewDoorbell.FEED_ID));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
