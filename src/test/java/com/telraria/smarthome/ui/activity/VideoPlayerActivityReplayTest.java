/*
 * Replays a stored event video and checks the picture-only case. The test builds a peephole
 * device, a .data video of red, green and blue JPEG frames, and a stored doorbell press that
 * points at it. It then opens the player in replay mode and puts a PlayerScreen behind its view.
 * Finally it clicks start and advances the looper until the start button is enabled again, then
 * reads the last frame and the progress. A press with no video opens in picture mode with the
 * start button hidden.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Replay: a stored event video is drawn frame by frame on the player and ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityReplayTest {

    /**
     * Packs the extras into one Bundle under the "message" key; isrealTime false selects replay,
     * as the check on MqttCallbackHandler.isRealTime confirms.
     */
    private VideoPlayerActivity open(Deviceinfo device, MessageAbstract message, String video) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceid", device.getFeedId());
        bundle.putString("videopath", video);
        bundle.putInt("messageid", message.getId());
        // The message time in milliseconds, 1000 in these tests.
        bundle.putLong("timeslot", message.getTime().getTime());
        bundle.putBoolean("isrealTime", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("message", bundle);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void storedVideoIsDrawnFrameByFrameAndEnds() throws Exception {
        Deviceinfo peephole = MessagesTestFixtures.device("Hall", "M00000000008", EnumDeviceType.PEEP_HOLE);
        File video = MessagesTestFixtures.dataFile(MessagesTestFixtures.dir(), "visit_1.data", Arrays.asList(
                MessagesTestFixtures.jpeg(Color.RED), MessagesTestFixtures.jpeg(Color.GREEN),
                MessagesTestFixtures.jpeg(Color.BLUE)));
        // A null picture stands for a picture path with no file behind it.
        MessageAbstract message = MessagesTestFixtures.press(peephole, 1000L, null, video.getAbsolutePath());
        VideoPlayerActivity player = open(peephole, message, video.getAbsolutePath());
        assertFalse(MqttCallbackHandler.isRealTime);
        assertTrue(player.mIvStartVideo.isEnabled());
        // Installed after setup and before the click, so every frame drawn during the replay lands
        // in the screen's bitmap.
        PlayerScreen screen = PlayerScreen.behind(player.mPlayVideoView);

        player.mIvStartVideo.performClick();
        assertFalse(player.mIvStartVideo.isEnabled());
        // At most 100 rounds of 50 ms real sleep plus 100 ms of looper time, about 5 s real and 10
        // s simulated. Three frames 100 ms apart need far less.
        for (int i = 0; i < 100 && !player.mIvStartVideo.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue("the replay ended", player.mIvStartVideo.isEnabled());
        assertFalse(player.mIvStopVideo.isEnabled());
        // the last frame fills the screen
        assertTrue(Integer.toHexString(screen.middle()), Color.blue(screen.middle()) > 200 && Color.red(screen.middle()) < 60);
        // The bar ends at 100 when the replay has run to its end mark.
        assertEquals(100, player.videoPlayProgressBar.getProgress());
    }

    @Test
    public void messageWithoutVideoShowsOnlyThePicture() {
        Deviceinfo bell = MessagesTestFixtures.device("Gate", "B00000000009", EnumDeviceType.DOOR_BELL);
        MessageAbstract message = MessagesTestFixtures.press(bell, 1000L, null, null);
        VideoPlayerActivity player = open(bell, message, null);
        // With no video path the title code is EVENT_PICTURE, and the start button is hidden, not
        // just disabled.
        assertEquals(VideoPlayerActivity.BarTitleCode.EVENT_PICTURE, player.bartitlecode);
        assertEquals(View.INVISIBLE, player.mIvStartVideo.getVisibility());
    }
}
