package com.telraria.smarthome.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import unnamed.ConnectionManager;

/**
 * Data for the message, alarm, replay and door-viewer tests: real JPEG frames (native graphics),
 * stored .data videos in the app's record format, stored doorbell messages, and a finger's pull
 * down a list. Used with DataLayerTestApp.
 */
public final class MessagesTestFixtures {
    private MessagesTestFixtures() {
    }

    /** A plain JPEG of one colour; needs @GraphicsMode(NATIVE). */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A JPEG of random pixels (several kilobytes, so it spans several 1024-byte segments). */
    public static byte[] noisyJpeg(int width, int height) {
        java.util.Random random = new java.util.Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap b = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static byte[] jpeg(int color) {
        return jpeg(64, 48, color);
    }

    /** One record of a stored video: 2-byte big-endian gap in ms, tag, little-endian size, data. */
    private static byte[] record(int gapMs, String tag, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(10 + data.length);
        b.put((byte) (gapMs >> 8)).put((byte) gapMs).put(tag.getBytes());
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).put(data);
        return b.array();
    }

    /** A stored video (as MqttCallbackHandler.appendFile writes it): header, frames 100 ms apart, end mark. */
    public static File dataFile(File dir, String name, List<byte[]> frames) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(record(0, "mjpg", new byte[0]));
        for (byte[] frame : frames) {
            out.write(record(100, "00dc", frame));
        }
        out.write(record(100, "end ", new byte[0]));
        out.close();
        return f;
    }

    public static File writeFile(File dir, String name, byte[] content) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    /** A fresh folder whose path has no dot (the MP4 export names its file from the path). */
    public static File dir() throws IOException {
        return java.nio.file.Files.createTempDirectory("messages").toFile();
    }

    /** A device on this machine's broker address; no connection is made. */
    public static Deviceinfo device(String name, String sn, EnumDeviceType type) {
        AppContext.mMqttConnectionManager = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
        DeviceListManager.getInstance().addDevice(new Deviceinfo(name, sn, type, "127.0.0.1", 80,
                0L, "1.0", -50));
        return DeviceListManager.getInstance().getDeviceBySn(sn);
    }

    /**
     * A doorbell press as MqttMsgArrived stores it (always with a picture path); a null picture
     * stands for a picture file that is not on disk. Returns the stored message.
     */
    public static MessageAbstract press(Deviceinfo device, long time, String picture, String video) {
        if (picture == null) {
            picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), time + ".jpg").getPath();
        }
        MessageAbstract messageAbstract = new MessageAbstract(device.getFeedId() + "/picture",
                new Date(time), false, device);
        MessageListManager.getInstance(null).addNewMessage(new MessagePeepHoleDoorBell(messageAbstract,
                picture, video, time, time + 5000, EnumAlarmingEventType.GUEST_EVENT));
        return messageAbstract;
    }

    /**
     * A finger pulls the frame down by 400 px and lets go, as the touch screen reports it. Then the
     * main looper runs task by task, the clock 10 ms on before each, until loaded holds and the
     * header has closed (at most about 20 s): the header scrolls by a task that posts itself until
     * its time is up, which Robolectric's idle() would run at one moment forever.
     */
    public static void pull(PtrFrameLayout frame, Callable<Boolean> loaded) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 410, 0));
        for (int i = 0; i < 2000 && !(loaded.call() && !frame.isRefreshing() && frame.getContentView().getTop() == 0); i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
