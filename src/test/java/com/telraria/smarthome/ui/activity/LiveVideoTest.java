package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.StartTestSupport;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.common.Notify;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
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
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.MqttConnection;

/**
 * Issue 9, live view: the alarm screen's "watch" opens VideoPlayerActivity with isrealTime=true for
 * a crystal bell (J) connected through the broker on this machine; the device stand-in answers
 * the commands, streams JPEG records on <sn>/video and receives the talk-back sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {

    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    private Application app;
    private String sn;
    private String handle;
    private DeviceStub stub;
    private VideoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MqttCallbackHandler.isfirst = true;
        MqttCallbackHandler.videoPath = null;
        AppContext.transmission_type = "S";
        sn = DeviceScreenSupport.newSerial("J");
        Deviceinfo device = DeviceScreenSupport.addDevice(sn);
        stub = new DeviceStub(LocalBroker.URI, sn).start();
        handle = DeviceScreenSupport.connect(device);

        MessageAbstract press = MessagesTestFixtures.press(device, System.currentTimeMillis(), null, null);
        Notify.alarm(app, sn + "/picture", press.getId());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        alarm.againButton.performClick();
        Intent watch = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        player = Robolectric.buildActivity(VideoPlayerActivity.class, watch).setup().get();
        assertTrue(MqttCallbackHandler.isRealTime);
        assertEquals(View.VISIBLE, player.mLlLockAndTalk.getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        VideoPlayerActivity.isRecording = false;
        DeviceScreenSupport.disconnect(handle);
        stub.close();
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

    private static byte[] record(byte[] jpeg) {
        ByteBuffer b = ByteBuffer.allocate(8 + jpeg.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("00dc".getBytes()).putInt(jpeg.length).put(jpeg);
        return b.array();
    }

    /** The video comes through the broker, then its frames are drawn; the timeout stops the stream. */
    @Test
    public void liveViewDrawsTheDeviceFramesAndTheTimeoutStopsIt() throws Exception {
        // As MqttMsgArrived does for the alarm: the phone's NAT info (5); the device's answer makes
        // the player ask it to stream (129), and its answer 1 (through the broker) subscribes the video.
        PeepHoleMsgFormat.getInstance(app).publish(5, sn, "{\"NATInfo\":{}}".getBytes());
        command(PeepHoleMsgFormat.CMD_KEEP_STREAMING);
        final MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
        StartTestSupport.waitUntil("video subscribed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.isSubscribed(sn + "/video");
            }
        });

        stub.publishVideo(record(MessagesTestFixtures.jpeg(Color.RED)));
        StartTestSupport.waitUntil("frame drawn", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.mPlayVideoView.bitmap != null;
            }
        });
        assertEquals(64, player.mPlayVideoView.bitmap.getWidth());
        int pixel = player.mPlayVideoView.bitmap.getPixel(32, 24);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
        assertEquals(View.INVISIBLE, player.mTvConnectionTip.getVisibility());
        assertTrue(player.videoDataTraffic > 0);

        // No frame for LIVE_VIDEO_TIMEOUT: the stream stops and the video is unsubscribed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoPlayerActivity.LIVE_VIDEO_TIMEOUT + 1000));
        assertTrue(player.isStoped);
        assertFalse(player.mIvStopVideo.isEnabled());
        assertEquals(View.GONE, player.mLlLockAndTalk.getVisibility());
        StartTestSupport.waitUntil("video unsubscribed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !c.isSubscribed(sn + "/video");
            }
        });
    }

    /** Push to talk: 150 [1], the recorded sound on <sn>/AudioAPP, and 150 [0] on release. */
    @Test
    public void talkSendsTheRecordedSoundToTheDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    audioData[offsetInBytes + i] = (byte) (i * 40);
                    audioData[offsetInBytes + i + 1] = (byte) (i % 64 < 32 ? 0x10 : -0x10);
                }
                SystemClock.sleep(20);
                return sizeInBytes;
            }
        });
        long t = SystemClock.uptimeMillis();
        player.mTvStartTalk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertArrayEquals(new byte[]{1}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
        byte[] sound = stub.awaitAudio(10000);
        assertNotNull("no talk-back sound", sound);
        assertEquals(player.bufferSize1, sound.length);

        player.mTvStartTalk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(VideoPlayerActivity.isRecording);
        assertArrayEquals(new byte[]{0}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_AUDIO_PLAY)));
    }

    /** The lock buttons send 139 with 1 (open) and 0 (close). */
    @Test
    public void lockButtonsSendOpenAndClose() throws Exception {
        player.findViewById(R.id.open_lock).performClick();
        assertArrayEquals(new byte[]{1}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_LOCK)));
        player.findViewById(R.id.close_lock).performClick();
        assertArrayEquals(new byte[]{0}, DeviceStub.payloadOf(command(CrystalBellMsgFormat.CMD_LOCK)));
    }
}
