/*
 * Hosts MessageFragment in a minimal activity for one doorbell and drives it through its message
 * manager, menu and pull-to-refresh. The static device field passes each test's device to
 * HostActivity.onCreate, so each test must set it before building the activity. The local
 * idleUntil alternates real sleeps with main-looper time, so asynchronous loads and deletes can
 * finish before the assertions run.
 */
package com.telraria.smarthome.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.telraria.smarthome.R;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A device's messages: the list shows the stored message; the selected one is deleted; a
 * pull with nothing older says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class MessageFragmentTest {
    /**
     * Read by HostActivity.onCreate. Being static, it keeps its value from the previous test until
     * reassigned.
     */
    static Deviceinfo device;

    /** Shows MessageFragment for the device, as DeviceFragment does. */
    public static class HostActivity extends BeadFragmentActivity {
        /**
         * Each instance generates a fresh view id. The same value is given to the container and
         * returned from getFragmentContainerId.
         */
        final int containerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(containerId);
            setContentView(container);
            // Pushes the fragment onto the back stack with the device as its argument, after the
            // container is the content view.
            pushFragmentToBackStack(MessageFragment.class, device);
        }

        @Override
        public int getFragmentContainerId() {
            return containerId;
        }

        /**
         * Does nothing here; no message count is shown by this host.
         */
        @Override
        public void updateMessageCount() {
        }
    }

    /**
     * Runs at most 100 rounds, each sleeping 50 ms of real time and then advancing the main looper
     * by 50 ms, for roughly 5 s in all. On timeout it returns silently, so the assertions after it
     * report the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so the loop returns as soon as it holds and
        // skips the wait when it already holds.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void storedMessageIsListedAndDeletingTheSelectedOneRemovesIt() throws Exception {
        // Each test uses its own serial, so messages stored by the other test are not listed.
        device = MessagesTestFixtures.device("Front door", "B00000000012", EnumDeviceType.DOOR_BELL);
        final MessageAbstract press = MessagesTestFixtures.press(device, 1000L, null, null);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final MessageFragment fragment = (MessageFragment) host.getCurrentFragment();
        // menu_delete is non-null only once the options menu has been built, which the delete
        // click below needs.
        idleUntil(() -> fragment.mHMessageManager.getMessageListCount() == 1 && fragment.menu_delete != null);
        assertEquals(1, fragment.mHMessageManager.getMessageListCount());
        assertEquals(1, fragment.mHMessageAdapter.getCount());

        // Marks the only message as selected, so that it is the one the delete removes.
        fragment.mHMessageManager.setMessageSelectedState(fragment.mHMessageManager.getMessage(0), true);
        // Set to false so that the later check shows the delete returned the fragment to its
        // initial state.
        fragment.mInitState = false;
        shadowOf(host).clickMenuItem(R.id.menu_delete);
        // The delete asks for confirmation; pressing the positive button goes ahead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> fragment.mHMessageManager.getMessageListCount() == 0);

        assertEquals(0, fragment.mHMessageManager.getMessageListCount());
        // The message is gone from the database as well as from the list.
        assertNull(new MessageAbstractDao(RuntimeEnvironment.getApplication()).getMessageById(press.getId()));
        assertTrue(fragment.mInitState);
    }

    @Test
    public void pullAtTheEndOfTheListSaysNothingNew() throws Exception {
        device = MessagesTestFixtures.device("Gate", "B00000000013", EnumDeviceType.DOOR_BELL);
        // Only one message at 1000 ms is stored, so there is nothing older to fetch.
        MessagesTestFixtures.press(device, 1000L, null, null);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final MessageFragment fragment = (MessageFragment) host.getCurrentFragment();
        idleUntil(() -> fragment.mHMessageManager.getMessageListCount() == 1);

        // Pulls the list until the first toast shows, which is the fragment's answer to the pull.
        MessagesTestFixtures.pull(fragment.mPtrFrameLayout, () -> ShadowToast.getLatestToast() != null);

        assertEquals(host.getString(R.string.nothing_updated), ShadowToast.getTextOfLatestToast());
        // The pull leaves the existing list unchanged.
        assertEquals(1, fragment.mHMessageManager.getMessageListCount());
    }
}
