package com.telraria.smarthome.ui.activity;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.stub.DeviceStub;
import com.telraria.smarthome.ui.fragment.DeviceScreenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Live view: the device stand-in, a crystal bell (J) on the broker on this machine, rings; the
 * alarm screen's "watch" opens VideoPlayerActivity, which asks the device for its stream and draws
 * its frames; the device also gets the talk-back sound and the lock commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {

    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    private Application app;
    private String handle;
    private DeviceStub stub;
    private VideoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MqttCallbackHandler.isfirst = true;
        MqttCallbackHandler.videoPath = null;
        // the address check before a live view asks the STUN server on this machine (none runs here)
        AppConfig.setConfig_defaultStunServerURI("127.0.0.1");
        String sn = DeviceScreenSupport.newSerial("J");
        stub = new DeviceStub(LocalBroker.URI, sn).start();
        handle = DeviceScreenSupport.connect(DeviceScreenSupport.addDevice(sn));
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        VideoPlayerActivity.isRecording = false;
        DeviceScreenSupport.disconnect(handle);
        stub.close();
    }

    /** The bell is pressed: the device's picture opens the alarm screen. */
    private AlarmActivity ring() throws Exception {
        stub.publishPicture(System.currentTimeMillis() / 1000, ']', stub.picture(), false);
        final Intent[] alarm = new Intent[1];
        waitUntil("the alarm screen", 10000, () -> (alarm[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AlarmActivity.class, alarm[0]).setup().get();
    }

    /** The alarm screen's "watch" button. */
    private VideoPlayerActivity watch(AlarmActivity alarm) {
        alarm.findViewById(R.id.again).performClick();
        Intent watch = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, watch).setup().get();
    }

    /** The next command frame of the given code the device received (others are skipped). */
    private byte[] command(int code) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            byte[] f = stub.awaitCommand(200);
            shadowOf(Looper.getMainLooper()).idle();
            if (f != null && DeviceStub.commandOf(f) == code) {
                return f;
            }
        }
        throw new AssertionError("device got no command " + code);
    }

    /** The device's frames are drawn on the player; its stop button ends the stream. */
    @Test
    public void watchingFromTheAlarmDrawsTheDeviceFrames() throws Exception {
        player = watch(ring());
        final PlayerScreen screen = PlayerScreen.behind(player.mPlayVideoView);
        waitUntil("a frame on the screen", 15000, screen::showsAPicture);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.connection_tip).getVisibility());

        player.findViewById(R.id.video_stop).performClick();
        waitUntil("video unsubscribed", 10000,
                () -> !AppContext.mMqttConnectionManager.getConnection(handle).isSubscribed(stub.sn + "/video"));
        assertFalse(player.findViewById(R.id.video_stop).isEnabled());
    }

    /** The device's NAT answer came before the tap: the player asks for the stream all the same. */
    @Test
    public void theStreamIsAskedForWhenTheNatAnswerCameFirst() throws Exception {
        AlarmActivity alarm = ring();
        waitUntil("the device's NAT answer", 10000, () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> MqttCallbackHandler.GET_DEVICE_NET_INFO_OK.equals(i.getAction())));
        player = watch(alarm);
        command(PeepHoleMsgFormat.CMD_KEEP_STREAMING);
    }

    private static short peak(byte[] pcm) {
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short peak = 0;
        while (samples.hasRemaining()) {
            peak = (short) Math.max(peak, Math.abs(samples.get()));
        }
        return peak;
    }

    /** Push to talk: 150 [1], the recorded sound as loud as recorded on <sn>/AudioAPP, 150 [0] on release. */
    @Test
    public void talkSendsTheRecordedSoundToTheDevice() throws Exception {
        player = watch(ring());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final byte[] steady = new byte[64];
        for (int i = 0; i + 1 < steady.length; i += 2) {
            steady[i] = (byte) (i * 40);
            steady[i + 1] = (byte) (i < 32 ? 0x10 : -0x10);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = steady[i % steady.length];
                }
                SystemClock.sleep(20);
                return sizeInBytes;
            }
        });
        long t = SystemClock.uptimeMillis();
        player.findViewById(R.id.start_talk).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertArrayEquals(new byte[]{1}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
        byte[] sound = stub.awaitAudio(10000);
        assertNotNull("no talk-back sound", sound);
        assertEquals(player.bufferSize1, sound.length);
        // a steady sound is not damped: nothing suppresses noise on the way
        assertTrue(peak(sound) + " < " + peak(steady), peak(sound) >= peak(steady));

        player.findViewById(R.id.start_talk).dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(VideoPlayerActivity.isRecording);
        assertArrayEquals(new byte[]{0}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
    }

    /** The lock buttons send 139 with 1 (open) and 0 (close). */
    @Test
    public void lockButtonsSendOpenAndClose() throws Exception {
        player = watch(ring());
        player.findViewById(R.id.open_lock).performClick();
        assertArrayEquals(new byte[]{1}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_LOCK)));
        player.findViewById(R.id.close_lock).performClick();
        assertArrayEquals(new byte[]{0}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_LOCK)));
    }

    /** A talk press that the screen cancels (no release) still closes the device's audio. */
    @Test
    public void cancelledTalkClosesTheDeviceAudio() throws Exception {
        player = watch(ring());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long t = SystemClock.uptimeMillis();
        player.findViewById(R.id.start_talk).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertArrayEquals(new byte[]{1}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
        player.findViewById(R.id.start_talk).dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(VideoPlayerActivity.isRecording);
        assertArrayEquals(new byte[]{0}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
    }
}
