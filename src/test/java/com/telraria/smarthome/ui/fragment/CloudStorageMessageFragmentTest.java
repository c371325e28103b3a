/*
 * Drives MainActivity's Cloud tab against the OSS stub held by StartTestApp. Each test seeds
 * events with a JPEG thumbnail and an optional video built from solid-colour JPEG frames, then
 * opens the tab through openCloudTab. It then checks the rows, the files written under the app's
 * cloud message path, the started player, deletion on the server, the MP4 export and
 * pull-to-refresh paging. emptyCloud clears the stub before each test and closeApp destroys the
 * activity after it, so tests share neither events nor a live screen. idleUntil lets real time
 * pass between main-looper steps so background work can post its results.
 */
package com.telraria.smarthome.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.stub.OssStub;
import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The Cloud tab: the events the stand-ins hold (manage server "sts"/"info"/"delete" and
 * the OSS objects) are listed with their thumbnails, played, deleted and downloaded as MP4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.OneDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudStorageMessageFragmentTest {
    /**
     * Serial of the app's single device; every event is filed under it, and local files sit in a
     * folder of that name.
     */
    static final String DEV = StartTestApp.OneDevice.FEED_ID;

    private MainActivity main;
    /**
     * Set by openCloudTab or the timeout test; it stays null when a test fails before building the
     * activity, which closeApp checks.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** Closes the app's screen, so it no longer reads this test's database once the next test runs. */
    @org.junit.After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void emptyCloud() throws Exception {
        // Leaves the stub empty, so each test sees only the events it adds itself.
        StartTestApp.stub().oss.clear();
    }

    /**
     * At most 400 rounds, each a 20 ms sleep plus 30 ms of looper time: about 8 s real and 12 s
     * looper time. On reaching the limit it returns quietly, leaving the assertions that follow to
     * report the failure.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /**
     * One JPEG per colour is packed by dataFile into v.data, whose bytes the stub serves as the
     * event's video; video(RED, GREEN, BLUE) thus holds three frames, which the MP4 test counts.
     */
    private static byte[] video(int... colors) throws Exception {
        java.util.List<byte[]> frames = new java.util.ArrayList<>();
        for (int c : colors) {
            frames.add(MessagesTestFixtures.jpeg(c));
        }
        return Files.readAllBytes(MessagesTestFixtures.dataFile(MessagesTestFixtures.dir(), "v.data", frames).toPath());
    }

    /** Opens the app on the Cloud tab, which fetches the token and the first page; returns it once n rows show. */
    private CloudStorageMessageFragment openCloudTab(final int n) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Page 2 is the Cloud tab, matching mFragments.get(2) below.
        main.mPager.setCurrentItem(2);
        // A one-element array lets the lambda keep the fragment it finds, since captured locals
        // must be effectively final.
        final CloudStorageMessageFragment[] tab = new CloudStorageMessageFragment[1];
        // The fragment and its adapter may not exist yet, so each is null-checked before getCount;
        // the wait ends only when exactly n rows show.
        idleUntil(() -> (tab[0] = (CloudStorageMessageFragment) main.mFragmentAdapter.mFragments.get(2)) != null
                && tab[0].messageAdapter != null && tab[0].messageAdapter.getCount() == n);
        assertNotNull(tab[0]);

        return tab[0];
    }

    /**
     * Selects a row as a long press does (the menu items it shows exist only once Robolectric has
     * built the action bar's menu, which it does not for the pager's tabs).
     */
    private static void select(CloudStorageMessageFragment tab, int pos) {
        // Marks row pos selected in the manager and clears initState, the two effects a long press
        // has, so the delete and download menu actions apply to that row.
        tab.cloudMessageManager.setMessageSelectedState(pos, true);
        tab.initState = false;
    }

    private static File local(String key) {
        // Mirrors the tab's file naming: slashes in the key become underscores, so
        // "<serial>/1767268800.jpg" is stored as <serial>_1767268800.jpg inside the <serial>
        // folder under the cloud message path.
        return new File(AppConfig.DEFAULT_APP_CLOUD_MESAGE_PATH + DEV + File.separator + key.replace("/", "_"));
    }

    @Test
    public void listsTheEventsWithThumbnailsAndMarksVideos() throws Exception {
        OssStub oss = StartTestApp.stub().oss;
        oss.addEvent(DEV, "visitor", 1767268800L, MessagesTestFixtures.jpeg(Color.RED), video(Color.RED, Color.BLUE));
        oss.addEvent(DEV, "motion", 1767268900L, MessagesTestFixtures.jpeg(Color.GREEN), null);

        final CloudStorageMessageFragment tab = openCloudTab(2);
        // Thumbnails download after the rows appear, so the test waits until both files are
        // non-empty.
        idleUntil(() -> local(DEV + "/1767268800.jpg").length() > 0 && local(DEV + "/1767268900.jpg").length() > 0);

        assertTrue(local(DEV + "/1767268800.jpg").length() > 0);
        assertTrue(local(DEV + "/1767268900.jpg").length() > 0);
        assertEquals(View.GONE, tab.ll_no_cloud_message_note.getVisibility());
        // the JSON comes newest first and each entry goes to the head: the older (video) one is on top
        View first = tab.messageAdapter.getView(0, null, tab.msgListView);
        View second = tab.messageAdapter.getView(1, null, tab.msgListView);
        assertEquals("visitor", ((android.widget.TextView) first.findViewById(R.id.hm_message)).getText().toString());
        // Only the event added with a video shows the play marker; the one added with a null video
        // keeps it INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_vidoe_play).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.message_vidoe_play).getVisibility());
    }

    @Test
    public void playingAVideoOpensThePlayerOnTheDownloadedRecord() throws Exception {
        StartTestApp.stub().oss.addEvent(DEV, "visitor", 1767269000L, MessagesTestFixtures.jpeg(Color.RED), video(Color.RED, Color.WHITE));
        final CloudStorageMessageFragment tab = openCloudTab(1);

        // Calls the item-click handler directly with row 0's view; the test waits for the record's
        // .data file before reading the started intent.
        tab.onItemClick(tab.msgListView, tab.messageAdapter.getView(0, null, tab.msgListView), 0, 0);
        idleUntil(() -> local(DEV + "/1767269000.data").length() > 0);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorViewVideoPlayActivity.class.getName(), started.getComponent().getClassName());
        Bundle b = started.getBundleExtra("bundle_key");
        assertEquals(local(DEV + "/1767269000.data").getPath(), b.getString("key_video_path"));
        // The event time is given in seconds and the player gets milliseconds: 1767269000 × 1000 =
        // 1767269000000.
        assertEquals(1767269000000L, b.getLong("key_video_start_time"));
        assertTrue(b.getBoolean("key_video_msg_flag"));
        // The record holds two JPEG frames, so over 1024 bytes shows that frame data arrived, not
        // merely a created file.
        assertTrue(local(DEV + "/1767269000.data").length() > 1024);
    }

    @Test
    public void deletingTheSelectedEventRemovesItOnTheServerAndFromTheList() throws Exception {
        OssStub oss = StartTestApp.stub().oss;
        // addEvent returns the id the stub assigns, which the tab exposes through
        // getMessage(..).getId().
        final int gone = oss.addEvent(DEV, "visitor", 1767269100L, MessagesTestFixtures.jpeg(Color.RED), null);
        final int kept = oss.addEvent(DEV, "motion", 1767269200L, MessagesTestFixtures.jpeg(Color.BLUE), null);
        final CloudStorageMessageFragment tab = openCloudTab(2);

        select(tab, 0);
        // As in the listing test the older event is row 0, so selecting row 0 picks gone.
        assertEquals(gone, tab.cloudMessageManager.getMessage(0).getId());
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops from two rows to one once the delete request returns.
        idleUntil(() -> tab.messageAdapter.getCount() == 1);

        // hasEvent reads the stub's own store, showing the delete reached the server and not only
        // the list.
        assertFalse(oss.hasEvent(gone));
        assertTrue(oss.hasEvent(kept));
        assertEquals(kept, tab.cloudMessageManager.getMessage(0).getId());
    }

    @Test
    public void downloadingTheSelectedVideoWritesAnMp4() throws Exception {
        StartTestApp.stub().oss.addEvent(DEV, "visitor", 1767269300L, MessagesTestFixtures.jpeg(Color.RED),
                video(Color.RED, Color.GREEN, Color.BLUE));
        final CloudStorageMessageFragment tab = openCloudTab(1);
        // Creates DCIM/Camera in Robolectric's external storage, the folder the export file below
        // is expected in.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();

        select(tab, 0);
        shadowOf(main).clickMenuItem(R.id.menu_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the record's name is "<device>_<seconds>", so the MP4 is "<device>_<local date and time>.mp4"
        String stamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ENGLISH)
                .format(new java.util.Date(1767269300000L));
        // The name pairs the serial with the event time formatted in the JVM's default time zone;
        // 1767269300 s becomes 1767269300000 ms for the Date.
        final File mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + DEV + "_" + stamp + ".mp4");
        // Waits for both the file and the cleared selection, so the frame count below is read
        // after the tab has finished the export.
        idleUntil(() -> mp4.length() > 0 && tab.cloudMessageManager.getSelectedMessageCount() == 0);

        assertTrue(mp4.length() > 0);
        // Three frames in the MP4's video track match the three colours of the record.
        assertEquals(3, new org.jcodec.containers.mp4.demuxer.MP4Demuxer(
                org.jcodec.common.NIOUtils.readableFileChannel(mp4)).getVideoTrack().getFrameCount());
    }

    @Test
    public void pullToRefreshAsksForTheEventsBelowTheLastOneShown() throws Exception {
        OssStub oss = StartTestApp.stub().oss;
        for (int i = 0; i < 7; i++) {
            // Seven events one second apart, times 1767270000 to 1767270006, each with its own id.
            oss.addEvent(DEV, "visitor " + i, 1767270000L + i, MessagesTestFixtures.jpeg(Color.RED), null);
        }
        // the first page holds the newest five; the last id handled is the smallest of them
        final CloudStorageMessageFragment tab = openCloudTab(5);
        // latestMsgId is the anchor the next request pages down from.
        int oldestShown = tab.latestMsgId;
        assertEquals(5, tab.cloudMessageManager.getMessageCount());

        // Calls the pull-to-refresh handler directly instead of simulating a drag.
        tab.myPtrHandler.onRefreshBegin(tab.mPtrFrameLayout);
        idleUntil(() -> tab.messageAdapter.getCount() == 7);

        assertEquals(7, tab.messageAdapter.getCount());
        // The two older events move the anchor two ids lower: if the first page held ids 3 to 7,
        // it goes from 3 to 1.
        assertEquals(oldestShown - 2, tab.latestMsgId);
    }

    @Test
    public void aTokenRequestThatTimesOutShowsTheLoadFailedState() throws Exception {
        // An event exists on the server, so an empty list afterwards can only come from the failed
        // token request.
        StartTestApp.stub().oss.addEvent(DEV, "visitor", 1767271000L, MessagesTestFixtures.jpeg(Color.RED), null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the manage server now answers after the token request's 5 s timeout
        StartTestApp.stub().delayMillis = 6000;
        // Reset in finally so later tests get prompt answers even if this wait throws.
        try {
            main.mPager.setCurrentItem(2);
            idleUntil(() -> ShadowToast.getLatestToast() != null
                    && main.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StartTestApp.stub().delayMillis = 0;
        }
        CloudStorageMessageFragment tab = (CloudStorageMessageFragment) main.mFragmentAdapter.mFragments.get(2);

        assertEquals(main.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        // The tab's oss field stays null because no token was received.
        assertEquals(null, tab.oss);
        assertEquals(0, tab.messageAdapter.getCount());
        // The empty-cloud note shows instead of rows.
        assertEquals(View.VISIBLE, tab.ll_no_cloud_message_note.getVisibility());
    }
}
