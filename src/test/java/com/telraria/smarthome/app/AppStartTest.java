/*
 * Starts the app from its launcher intent under Robolectric, with a local MQTT broker held for the
 * whole class and an application class that stores one device before the start. The test builds
 * the splash and polls until the splash starts the next activity, then builds that activity from
 * the captured intent. It then polls until the Home list and the broker connection for the stored
 * device are both up. Only then does it check the list's single row.
 */
package com.telraria.smarthome.app;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.MqttConnection;

/**
 * The start as a user makes it: the launcher intent opens the splash, the splash opens the main
 * screen, and the Home tab lists the device stored before the start, connected to the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * As a ClassRule, the broker wraps the whole class rather than each test.
     */
    @ClassRule
    public static LocalBroker broker = new LocalBroker();

    @Test
    @Config(application = StartTestApp.OneDevice.class)
    public void launcherReachesHomeTabWithStoredDeviceConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity must be the splash.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Drawn, the splash plays its fade; the permissions are granted, the status check runs.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so the intent is
        // kept in next[0] for the check and the build that follow.
        waitUntil("the splash to open the main screen", 60000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // The main screen is built from the captured intent, so it receives whatever extras the
        // splash put in it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        try {
            checkHomeTab(mainController.get());
        } finally {
            // Unregisters the screens from the app's subjects, which outlive this test.
            mainController.pause().stop().destroy();
        }
    }

    private void checkHomeTab(final MainActivity main) throws Exception {
        waitUntil("the Home tab", 30000, () -> main.findViewById(R.id.deviceListv) != null);
        final ListView list = main.findViewById(R.id.deviceListv);
        assertEquals(1, list.getAdapter().getCount());

        // The handle is computed from the stored device and is the key the connection manager uses
        // to find that device's connection.
        final String handle = AppConfig.getClientHandle(AppContext.mDeviceListManager.getDeviceList().get(0));
        waitUntil("the connection to the broker", 60000, () -> {
            MqttConnection c = AppContext.mMqttConnectionManager.getConnection(handle);
            return c != null && c.isConnected();
        });
        // With no recycled view, getView inflates a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        ImageView icon = row.findViewById(R.id.device_icon);
        assertNotNull(icon.getBackground());
        // Robolectric's drawable shadow records the resource the background was created from,
        // which is how circle_selector is checked.
        assertEquals(R.drawable.circle_selector, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
