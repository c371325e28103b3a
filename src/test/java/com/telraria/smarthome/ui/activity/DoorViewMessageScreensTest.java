/*
 * Robolectric tests for two door-view screens backed by DoorViewMessageListManager. The first
 * stores two visits, opens DoorViewMessageActivity, selects one visit in the manager, then deletes
 * it through the menu and the confirmation dialog. It then checks both the adapter and the stored
 * count. The second writes a two-frame data file and opens DoorViewVideoPlayActivity on it through
 * a nested Bundle. It then presses start and waits until the button is enabled again, and checks
 * the progress and the last drawn frame.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.telraria.smarthome.R;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.manager.DoorViewMessageListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Door-view messages: delete a selected visit; play a stored visit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorViewMessageScreensTest {

    /**
     * Stores a visit through the manager before any screen is built; it ends three seconds after
     * it starts and has a fixed device id.
     */
    private static DoorViewMessage visit(long time, String video) {
        DoorViewMessage m = new DoorViewMessage(time, "CAM000000001", video);
        m.setVideoStopTime(time + 3000);
        DoorViewMessageListManager.getInstance(RuntimeEnvironment.getApplication()).addMessage(m);
        return m;
    }

    @Test
    public void selectedVisitIsDeletedFromListAndDatabase() {
        // No video paths are needed, since the delete test only uses list entries.
        visit(1000L, null);
        visit(2000L, null);
        DoorViewMessageActivity screen = Robolectric.buildActivity(DoorViewMessageActivity.class).setup().get();
        // Lets posted loading finish before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        DoorViewMessageListManager manager = screen.mDoorViewMessageListManager;
        assertEquals(2, screen.doorViewMessageAdapter.getCount());

        // Selection is kept in the manager by message id, so the delete acts on the first listed
        // visit.
        manager.setMessageSelected(manager.getDoorViewMessage().get(0).getId(), true);
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();     // the dialog hands the click on through its handler

        assertEquals(1, screen.doorViewMessageAdapter.getCount());
        // The count comes from storage, so the visit is gone from the database as well as from the
        // list.
        assertEquals(1, manager.getTotalMessageCount());
    }

    @Test
    public void storedVisitIsPlayedFrameByFrame() throws Exception {
        // Two frames, the second 80 pixels wide, so the final bitmap shows playback reached the
        // end.
        File video = MessagesTestFixtures.dataFile(MessagesTestFixtures.dir(), "visit_2.data", Arrays.asList(
                MessagesTestFixtures.jpeg(Color.RED), MessagesTestFixtures.jpeg(80, 60, Color.GREEN)));
        Bundle bundle = new Bundle();
        bundle.putString(DoorViewVideoPlayActivity.KEY_VIDEO_PATH, video.getAbsolutePath());
        bundle.putString(DoorViewVideoPlayActivity.KEY_PICTURE_PATH, null);
        bundle.putLong(DoorViewVideoPlayActivity.KEY_VIDEO_START_TIME, 1000L);
        bundle.putString(DoorViewVideoPlayActivity.KEY_DEVICE_ID, "CAM000000001");
        bundle.putBoolean(DoorViewVideoPlayActivity.KEY_VIDEO_MSG_FLAG, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorViewVideoPlayActivity.class);
        // All values travel as one Bundle under BUNDLE_KEY, not as separate extras.
        intent.putExtra(DoorViewVideoPlayActivity.BUNDLE_KEY, bundle);
        DoorViewVideoPlayActivity player = Robolectric.buildActivity(DoorViewVideoPlayActivity.class, intent)
                .setup().get();

        player.mIvStartVideo.performClick();
        // The start button stays disabled while playing; the loop runs at most 100 rounds, about 5
        // s of real time and 10 s of looper time.
        for (int i = 0; i < 100 && !player.mIvStartVideo.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue("the visit played to its end", player.mIvStartVideo.isEnabled());
        // Progress ends at 100 once every frame has played.
        assertEquals(100, player.videoPlayProgressBar.getProgress());
        assertNotNull(player.mPlayVideoView.bitmap);
        assertEquals(80, player.mPlayVideoView.bitmap.getWidth());
    }
}
