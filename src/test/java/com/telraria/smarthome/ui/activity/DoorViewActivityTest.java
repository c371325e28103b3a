/*
 * Robolectric tests for DoorViewActivity's receiving side. Setup does what the settings screen
 * does first: it sets the door-view flags and the device id, binds the discovery socket, builds
 * the activity and waits until the activity has bound its video socket. One test plays a whole
 * visit through DoorCameraStub over UDP on loopback. Others call handleData directly to check
 * segment reassembly and the end of a visit after silence. The sockets and flags are static and
 * shared, so tearDown resets them for the next test.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.manager.DoorViewMessageListManager;
import com.telraria.smarthome.stub.DoorCameraStub;
import com.telraria.smarthome.stunservice.RecvBroadCastRunnable;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Door viewer: a visit streamed by the door-camera stand-in (UDP 5099/5678 on this
 * machine) is shown, rings, ends and is stored; the discovery and reassembly rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorViewActivityTest {
    /**
     * The same id goes to RecvBroadCastRunnable.deviceId and to DoorCameraStub, so discovery
     * packets match the expected device.
     */
    private static final String CAMERA = "CAM000000001";
    private DoorViewActivity door;

    @Before
    public void openDoorViewer() throws Exception {
        // What SettingsFragment's doorView_open does before it opens the door viewer.
        AppContext.isDoorView = true;
        AppContext.MAC = "020000A1B2C3";
        RecvBroadCastRunnable.deviceId = CAMERA;
        // Created unbound so that address reuse is set before bind; otherwise a following test
        // could fail to rebind the port just closed.
        SettingsFragment.socket_recv_broadcast = new DatagramSocket(null);
        SettingsFragment.socket_recv_broadcast.setReuseAddress(true);
        SettingsFragment.socket_recv_broadcast.bind(new InetSocketAddress(DoorCameraStub.DISCOVERY_PORT));
        door = Robolectric.buildActivity(DoorViewActivity.class).setup().get();
        // The video socket is bound by the activity outside this thread; waiting keeps a test from
        // streaming before it exists.
        idleUntil(() -> SettingsFragment.socket_recv_video != null && SettingsFragment.socket_recv_video.isBound());
    }

    @After
    public void closeSockets() {
        AppContext.isDoorView = false;
        SettingsFragment.socket_recv_broadcast.close();
        if (SettingsFragment.socket_recv_video != null) {
            SettingsFragment.socket_recv_video.close();
            // Nulled because a closed DatagramSocket still reports isBound, which would let the
            // next setUp stop waiting on the old socket.
            SettingsFragment.socket_recv_video = null;
        }
        RecvBroadCastRunnable.isReceivingVideo = false;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of a 50 ms sleep plus 20 ms of looper time, about 14 s; it returns
        // quietly on timeout and the asserts that follow report the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            // Sleeping lets background threads work; idleFor advances the paused main looper's
            // clock and runs the tasks that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static long storedVisits() {
        return DoorViewMessageListManager.getInstance(RuntimeEnvironment.getApplication()).getTotalMessageCount();
    }

    private void feed(List<byte[]> datagrams) {
        for (byte[] d : datagrams) {
            // Calls handleData on the test thread and skips the socket, so the order of datagrams
            // is exactly as given.
            door.handleData(new DatagramPacket(d, d.length));
        }
    }

    @Test
    public void visitFromTheCameraIsShownRingsEndsAndIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (DoorCameraStub camera = new DoorCameraStub("127.0.0.1", "127.0.0.2", CAMERA)) {
            // The app's answer must begin with the bytes "MYI".
            byte[] answer = camera.discover(3000);
            assertNotNull("the app answers the discovery", answer);
            assertEquals("MYI", new String(answer, 0, 3));
            // Two frames, the second 200 pixels wide, so the drawn size shows which frame was
            // shown last.
            camera.streamVisit(Arrays.asList(MessagesTestFixtures.jpeg(Color.RED),
                    MessagesTestFixtures.jpeg(200, 150, Color.GREEN)), 50, true);
        }
        // The camera is already closed here; the test waits for the visit to be stored, then runs
        // what remains on the main looper.
        idleUntil(() -> storedVisits() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, storedVisits());
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals("com.telraria.smarthome.common.DOORVIEW_ALARM_ALERT", ring.getAction());
        // The view holds the last frame, the 200-pixel one.
        assertEquals(200, door.view.bitmap.getWidth());
        // Loads up to five messages into the manager's list before get(0) reads it.
        DoorViewMessageListManager.getInstance(app).queryMessage(5);
        DoorViewMessage visit = DoorViewMessageListManager.getInstance(app).getDoorViewMessage().get(0);
        assertEquals(CAMERA, visit.getDeviceId());
        assertNotNull(visit.getPicturePath());
        assertTrue(new java.io.File(visit.getVideoPath()).length() > 0);
        // Reads true again once the visit has ended.
        assertTrue(door.isFirstPacket);
    }

    @Test
    public void discoveryIsAnsweredOnlyWithRightPrefixLengthAndChecksum() throws Exception {
        try (DoorCameraStub camera = new DoorCameraStub("127.0.0.1", "127.0.0.2", CAMERA)) {
            // Each copy below differs from the good packet in a single byte, and each must go
            // unanswered.
            byte[] good = DoorCameraStub.discoveryPacket(CAMERA);
            byte[] prefix = good.clone();
            prefix[2] = 'X';
            byte[] length = good.clone();
            length[5] = 33;
            byte[] checksum = good.clone();
            // The increment wraps on byte overflow, so the byte differs in every case.
            checksum[33]++;
            // Short waits where no answer is expected; only the unchanged packet gets the longer
            // wait.
            assertNull(camera.discover(prefix, 300));
            assertNull(camera.discover(length, 300));
            assertNull(camera.discover(checksum, 300));
            assertEquals("MYI", new String(camera.discover(good, 3000), 0, 3));
        }
    }

    @Test
    public void frameIsDrawnOnlyOnceAllSegmentsUpToTheLastOneArrived() throws Exception {
        byte[] big = MessagesTestFixtures.noisyJpeg(120, 90);
        List<byte[]> frame = DoorCameraStub.segments(1, DoorCameraStub.record("00dc", big));
        // The noisy picture must be large enough to be split, or the order test below would prove
        // nothing.
        assertTrue(frame.size() > 1);
        // An "mjpg" record in segment 0 is fed first, as in the silence test below, before any
        // frame data.
        feed(DoorCameraStub.segments(0, DoorCameraStub.record("mjpg", new byte[0])));

        // The last segment (its top bit set) comes first: the frame is not complete yet.
        feed(frame.subList(frame.size() - 1, frame.size()));
        // Only the last segment has come, so nothing is decoded yet.
        assertNull(door.bitmap);
        feed(frame.subList(0, frame.size() - 1));
        // With every segment present, the frame is decoded, 120 pixels wide.
        assertNotNull(door.bitmap);
        assertEquals(120, door.bitmap.getWidth());
    }

    @Test
    public void visitThatEndsBySilenceIsStillStored() throws Exception {
        feed(DoorCameraStub.segments(0, DoorCameraStub.record("mjpg", new byte[0])));
        feed(DoorCameraStub.segments(1, DoorCameraStub.record("00dc", MessagesTestFixtures.jpeg(Color.RED))));
        // No end of the visit has been seen, so nothing is stored yet.
        assertEquals(0, storedVisits());

        // Six seconds of main-looper time run the delayed task that closes a silent visit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(1, storedVisits());
        assertTrue(door.videoEndFlag);
    }
}
