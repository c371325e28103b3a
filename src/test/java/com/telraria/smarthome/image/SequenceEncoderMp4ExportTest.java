/*
 * Exports a selected message's recorded video to an MP4 under DCIM/Camera through
 * MessageListManager.downloadSelectedMessage, and checks three outcomes. A normal record file
 * becomes a readable MP4 with one frame per stored JPEG. A record file whose last header is cut
 * short ends with the failure toast. A message without a video is refused with a broadcast. Each
 * test builds a doorbell device, a data file and a press message with MessagesTestFixtures, then
 * marks that message selected through select(). The number passed to downloadSelectedMessage comes
 * back as the ending of the broadcast action the test reads last.
 */
package com.telraria.smarthome.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.telraria.smarthome.R;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;

import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** MP4 export: a stored event video is saved to DCIM/Camera as an MP4 jcodec can read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequenceEncoderMp4ExportTest {

    /**
     * Robolectric keeps every broadcast the application sent, in send order, so the tests take the
     * last element as the export's final signal.
     */
    private List<Intent> broadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents();
    }

    /** The message list as the messages tab shows it, with only the given message selected. */
    private MessageListManager select(MessageAbstract message) {
        MessageListManager messages = MessageListManager.getInstance(null);
        // The page loaded here sits in messageListInAdvance, and the next line copies it into
        // messageList in place of an adapter refresh, so the selection below acts on a list
        // holding the message.
        messages.getLatestMessages(5);
        messages.messageList = messages.messageListInAdvance;
        messages.setMessageSelectedState(message, true);
        return messages;
    }

    @Test
    public void selectedVideoMessageIsSavedAsPlayableMp4() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Deviceinfo bell = MessagesTestFixtures.device("Front door", "B00000000010", EnumDeviceType.DOOR_BELL);
        // Four solid-colour JPEG frames go into the record file, so the MP4 checked below must
        // hold four video frames.
        File video = MessagesTestFixtures.dataFile(MessagesTestFixtures.dir(), "20260101_120000_1.data",
                Arrays.asList(MessagesTestFixtures.jpeg(Color.RED), MessagesTestFixtures.jpeg(Color.GREEN),
                        MessagesTestFixtures.jpeg(Color.BLUE), MessagesTestFixtures.jpeg(Color.WHITE)));
        MessageAbstract message = MessagesTestFixtures.press(bell, 1000L, null, video.getAbsolutePath());
        MessageListManager messages = select(message);
        // Creates the public DCIM folder before the export, which writes beneath it into Camera.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()).mkdirs();

        messages.downloadSelectedMessage(1);

        // The expected name is the device serial, an underscore, and the data file name without
        // its "_1.data" ending.
        File mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/B00000000010_20260101_120000.mp4");
        assertTrue(mp4.length() > 0);
        // Opening the file with jcodec's MP4 demuxer proves the container parses, and the frame
        // count ties it to the four JPEGs written.
        MP4Demuxer demuxer = new MP4Demuxer(NIOUtils.readableFileChannel(mp4));
        assertEquals(4, demuxer.getVideoTrack().getFrameCount());
        assertEquals("DISMISS_WAIT4AWHILE1", broadcasts(app).get(broadcasts(app).size() - 1).getAction());
    }

    @Test
    public void videoCutShortInARecordHeaderEndsWithTheFailureToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Deviceinfo bell = MessagesTestFixtures.device("Side door", "B00000000012", EnumDeviceType.DOOR_BELL);
        File video = MessagesTestFixtures.dataFile(MessagesTestFixtures.dir(), "20260101_130000_1.data",
                Arrays.asList(MessagesTestFixtures.jpeg(Color.RED)));
        // Two prefix bytes, the "00dc" tag and one size byte are appended, which is seven of a
        // record header's ten bytes.
        try (FileOutputStream out = new FileOutputStream(video, true)) {   // a record cut short in its header
            out.write(new byte[]{0, 0, '0', '0', 'd', 'c', 1});
        }
        MessageAbstract message = MessagesTestFixtures.press(bell, 1000L, null, video.getAbsolutePath());
        MessageListManager messages = select(message);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()).mkdirs();

        // as DeviceReloadTask runs it, off the main thread
        Thread export = new Thread(() -> messages.downloadSelectedMessage(1));
        export.start();
        // The join waits at most ten seconds, and the isAlive check then fails the test if the
        // export is still running on the truncated record instead of giving up.
        export.join(10000);
        assertFalse(export.isAlive());
        // Runs the tasks the export thread posted to the main looper, which is where the toast is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.downloadMessageFail), ShadowToast.getTextOfLatestToast());
        assertEquals("DISMISS_WAIT4AWHILE1", broadcasts(app).get(broadcasts(app).size() - 1).getAction());
    }

    @Test
    public void messageWithoutVideoIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Deviceinfo bell = MessagesTestFixtures.device("Back door", "B00000000011", EnumDeviceType.DOOR_BELL);
        MessageAbstract message = MessagesTestFixtures.press(bell, 1000L, null, null);
        MessageListManager messages = select(message);

        // Passing 2 makes the refusal action end in 2, the same suffix rule as the successful
        // export with 1.
        messages.downloadSelectedMessage(2);

        assertEquals("MESSAGE_IS_NOT_VIDEO2", broadcasts(app).get(broadcasts(app).size() - 1).getAction());
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertFalse(new File(camera, "B00000000011_x.mp4").exists());
    }
}
