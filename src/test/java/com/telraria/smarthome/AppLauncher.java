package com.telraria.smarthome;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.stub.DeviceStub;
import com.telraria.smarthome.ui.activity.AlarmActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.PlayerScreen;
import com.telraria.smarthome.ui.activity.SplashActivity;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MqttConnection;

/**
 * README's start command (not part of the test suite): starts the app the way Android does, in
 * Robolectric, from the manifest's launcher activity, with mosquitto, the manage-server stand-in and
 * a device stand-in on this machine, and the WeChat API stand-in (StartTestApp). The host plays a
 * phone (StartTestApp.onAPhone). Once the app's connection for the device is up, it prints what each
 * screen shows and saves a PNG of the main screen to target/start-screen.png. Then the bell rings: it
 * prints the alarm screen, taps its "watch", and once the device's picture shows in live view prints
 * that screen and saves the picture to target/live-video.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @ClassRule
    public static LocalBroker broker = new LocalBroker();

    @Test
    @Config(application = StartTestApp.OneDevice.class)
    public void start() throws Exception {
        try (DeviceStub device = new DeviceStub(LocalBroker.URI, StartTestApp.OneDevice.FEED_ID).start()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            print("Splash", splash.getWindow().getDecorView());
            final Intent[] next = new Intent[1];
            waitUntil("the splash to open the main screen", 60000,
                    () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            waitUntil("the Home tab", 30000, () -> main.findViewById(R.id.deviceListv) != null);
            device.publishInfo(80, -55);
            final String handle = AppConfig.getClientHandle(DeviceListManager.getInstance().getDeviceList().get(0));
            waitUntil("the app's connection to the device's broker", 60000, () -> {
                MqttConnection connection = AppContext.mMqttConnectionManager.getConnection(handle);
                return connection != null && connection.isConnected();
            });
            print("Main", main.getWindow().getDecorView());
            ListView list = main.findViewById(R.id.deviceListv);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print("Home row " + i, list.getAdapter().getView(i, null, list));
            }
            save(main.getWindow().getDecorView(), new File("target/start-screen.png"));

            // the bell rings: the alarm screen opens, and its "watch" button the device's live view
            device.publishPicture(System.currentTimeMillis() / 1000, ']', device.picture(), false);
            final Intent[] alarm = new Intent[1];
            waitUntil("the alarm screen", 30000, () -> (alarm[0] = shadowOf(app).getNextStartedActivity()) != null
                    && alarm[0].getComponent().getClassName().equals(AlarmActivity.class.getName()));
            AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, alarm[0]).setup().get();
            print("Alarm", alarmScreen.getWindow().getDecorView());
            alarmScreen.findViewById(R.id.again).performClick();
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            final PlayerScreen screen = PlayerScreen.behind(player.mPlayVideoView);
            waitUntil("the device's live picture", 30000, screen::showsAPicture);
            print("Live video", player.getWindow().getDecorView());
            save(screen.shown, new File("target/live-video.png"));
        }
    }

    /** Prints the texts a screen shows, in layout order. */
    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        System.out.println("[" + screen + "]" + out);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, file);
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Screenshot] " + file.getAbsolutePath());
    }
}
