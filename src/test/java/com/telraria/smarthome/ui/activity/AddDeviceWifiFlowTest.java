package com.telraria.smarthome.ui.activity;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.realtek.simpleconfiglib.SCLibrary;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.ConfigTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.stub.DeviceConfigStub;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The flows a user picks on AddDeviceActivity, opened by the Home tab's add
 * button: the 3-step soft-AP flow (Step1 → Step2 → Step3 → ConfigSuccess), the one-screen flow
 * (menu; ConfigPrepare → ConfigConnect → ConfigSuccess) and hand mode (menu; ConfigSoftAP, where
 * the user joins the device hotspot in the Wi-Fi settings), each ending on the Home tab, with
 * the phone's Wi-Fi simulated (PhoneWifi), the device stand-in on 127.0.0.2:8864 and the
 * manage-server stand-in on 127.0.0.1:80 (ConfigTestApp). The ui packages are instrumented so
 * that the SimpleConfig library's System.loadLibrary is a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigTestApp.class,
        instrumentedPackages = {"com.telraria.smarthome.ui.activity", "com.telraria.smarthome.ui.fragment"})
public class AddDeviceWifiFlowTest {
    static final String SN = "B0000000ABCD1234";

    // These fields are recreated in setUp for each test and closed in tearDown. home is set only
    // through fromHomeTab, so tearDown checks it for null.
    PhoneWifi wifi;
    DeviceConfigStub device;
    ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        wifi = new PhoneWifi(RuntimeEnvironment.getApplication());
        device = new DeviceConfigStub("127.0.0.2", SN);
        device.mac = "1C:CA:E3:C0:00:05";   // old firmware: acknowledges through SimpleConfig
        device.ackDelayMillis = 1500;
        device.start();
        SCLibrary.DeviceHost = "127.0.0.2";
        // SoftApAnswerTimeoutMs is static on SCLibrary; it is 300 here, and the silent-device test
        // lowers it to 100.
        SCLibrary.SoftApAnswerTimeoutMs = 300;
        ConfigStep3Fragment.PING_HOST = "127.0.0.1";
    }

    @After
    public void tearDown() {
        device.close();
        wifi.close();
        if (home != null) {
            // MainActivity is driven through pause, stop and destroy only when the test opened it.
            home.pause().stop().destroy();
        }
    }

    /** The Home tab's add button opens the add-device screen. */
    AddDeviceActivity fromHomeTab() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 30 s, because the Home tab's device list view appears some time after setup
        // returns.
        waitUntil("the Home tab", 30000, () -> home.get().findViewById(R.id.deviceListv) != null);
        shadowOf(home.get()).clickMenuItem(R.id.action_add);
        // The add menu item only starts an intent, which Robolectric records; the test builds
        // AddDeviceActivity from that intent itself.
        Intent add = shadowOf(home.get()).getNextStartedActivity();
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Names the added device on the result screen, which closes it; the Home tab lists it. */
    void nameItAndFindItOnHomeTab(AddDeviceActivity activity, ConfigSuccessFragment result, String name) throws Exception {
        // A device must be present; on the failure view currentDevice is null.
        assertNotNull(result.currentDevice);
        ((EditText) result.getView().findViewById(R.id.devNameInput)).setText(name);
        result.getView().findViewById(R.id.add_config).performClick();
        // Confirming the name closes AddDeviceActivity.
        assertTrue(activity.isFinishing());
        ListView list = home.get().findViewById(R.id.deviceListv);
        // Waits up to 10 s for the list to hold exactly one row with the chosen name. getView with
        // a null convert view builds a fresh row to read the name from.
        waitUntil("the device on the Home tab", 10000, () -> list.getAdapter().getCount() == 1 && name.equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString()));
    }

    // Types secret88 on step 1, moves to step 2, and reaches step 3 by clicking indicator_flash.
    // Each idle lets the fragment switch run before the next view lookup. The cast throws
    // ClassCastException if the flow is not on step 3.
    static ConfigStep3Fragment toStep3(AddDeviceActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.input_wifi_code)).setText("secret88");
        activity.findViewById(R.id.next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.indicator_flash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ConfigStep3Fragment) activity.getCurrentFragment();
    }

    /** Idles the main looper until the success/failure screen is on top, at most seconds. */
    static ConfigSuccessFragment awaitResult(AddDeviceActivity activity, int seconds) throws Exception {
        // Runs seconds*10 rounds with a 100 ms sleep each, so 60 gives 600 rounds, about 60 s plus
        // idle time. The non-null view check ensures the fragment's views exist before callers
        // look them up. Returns null when time runs out.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BeadFragment top = activity.getCurrentFragment();
            if (top instanceof ConfigSuccessFragment && top.getView() != null) {
                return (ConfigSuccessFragment) top;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void threeStepFlowSavesAndRegistersTheDevice() throws Exception {
        AddDeviceActivity activity = fromHomeTab();
        toStep3(activity);
        activity.findViewById(R.id.start_config).performClick();

        ConfigSuccessFragment result = awaitResult(activity, 60);
        assertNotNull(result);
        assertNotNull(result.currentDevice);
        assertEquals(SN, result.currentDevice.getFeedId());
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.config_success).getVisibility());
        Deviceinfo saved = DeviceListManager._instance.getDeviceBySn(SN);
        assertNotNull(saved);
        assertEquals(87, saved.getBattery());
        assertNotNull(AppContext.mMqttConnectionManager.getConnection(AppConfig.getClientHandle(saved)));

        String softAp = null;
        String cfg = null;
        // Drains the stub's queue, polling 10 ms until it is empty; for each prefix the last
        // matching request wins. If none arrived, softAp or cfg stays null and the lines below
        // fail with NullPointerException.
        for (String r; (r = device.requests.poll(10, TimeUnit.MILLISECONDS)) != null; ) {
            if (r.startsWith("softap:")) softAp = r;
            if (r.startsWith("cfg:")) cfg = r;
        }
        assertTrue(softAp.contains("\"ssid\":\"HomeNet\""));
        JSONObject json = new JSONObject(cfg.substring(4));
        assertEquals("secret88", json.getJSONObject("wifi_cfg").getString("passwd"));
        assertEquals("127.0.0.1", json.getJSONObject("mqtt_server").getString("ip"));
        // After configuring, the phone must be back on the home Wi-Fi.
        assertTrue(wifi.onHome());
        nameItAndFindItOnHomeTab(activity, result, "Front door");
    }

    @Test
    public void oneScreenFlowFromTheMenuAddsTheDevice() throws Exception {
        AddDeviceActivity activity = fromHomeTab();
        shadowOf(activity).clickMenuItem(R.id.action_one_screen);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.prepare_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View connect = activity.getCurrentFragment().getView();
        ((EditText) connect.findViewById(R.id.input_wifi_code)).setText("secret88");
        connect.findViewById(R.id.start_config).performClick();

        ConfigSuccessFragment result = awaitResult(activity, 60);
        // The soft-AP request must carry the home password, and the cfg request the home SSID.
        assertTrue(device.await("softap:", 10).contains("\"password\":\"secret88\""));
        assertEquals("HomeNet", new JSONObject(device.await("cfg:", 10).substring(4)).getJSONObject("wifi_cfg").getString("ssid"));
        nameItAndFindItOnHomeTab(activity, result, "Porch");
    }

    @Test
    public void handModeFromTheMenuAddsTheDeviceOnceTheUserJoinsItsHotspot() throws Exception {
        AddDeviceActivity activity = fromHomeTab();
        ((EditText) activity.findViewById(R.id.input_wifi_code)).setText("secret88");
        shadowOf(activity).clickMenuItem(R.id.action_hand_mode);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.switch_wifi).performClick();
        Intent[] next = new Intent[1];
        // The switch_wifi click starts the Wi-Fi settings screen later, so the started intent is
        // polled; the one-element array lets the lambda keep it.
        waitUntil("the Wi-Fi settings", 10000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next[0].getAction());
        // Joining the device's hotspot by hand is what lets hand mode go on to configure the
        // device.
        wifi.joinByHand(ConfigSoftAPFragment.DEVICE_SOFT_AP_SSID);

        ConfigSuccessFragment result = awaitResult(activity, 60);
        assertTrue(device.await("softap:", 10).contains("\"password\":\"secret88\""));
        assertEquals("secret88", new JSONObject(device.await("cfg:", 10).substring(4)).getJSONObject("wifi_cfg").getString("passwd"));
        nameItAndFindItOnHomeTab(activity, result, "Back door");
    }

    @Test
    public void silentDeviceEndsInTheFailureViewWithItsLog() throws Exception {
        device.silent = true;
        // Lowering the timeout below setUp's 300 ms shortens every wait on the silent device.
        SCLibrary.SoftApAnswerTimeoutMs = 100;
        File info = new File(AppConfig.DEFAULT_APP_ROOT_PATH + "info.txt");
        info.getParentFile().mkdirs();
        // info.txt is removed first so that the exists assert below shows the failed run wrote it.
        info.delete();
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
        toStep3(activity);
        activity.findViewById(R.id.start_config).performClick();

        ConfigSuccessFragment result = awaitResult(activity, 90);
        assertNotNull(result);
        assertNull(result.currentDevice);
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.config_failded).getVisibility());
        assertTrue(((TextView) result.getView().findViewById(R.id.config_ing)).getText().toString()
                .contains(activity.getString(R.string.stepInfoFailed2)));
        assertTrue(info.exists());
        assertNull(DeviceListManager._instance.getDeviceBySn(SN));
        // Even after a failure the phone must be back on the home Wi-Fi.
        assertTrue(wifi.onHome());
    }

    @Test
    public void startingOnTheDeviceHotspotWarnsInsteadOfConfiguring() throws Exception {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
        toStep3(activity);
        // Being on the device's hotspot when start is pressed must show the wifi_is_device_AP
        // toast instead of starting configuration.
        wifi.joinByHand("@RSC-telraria-9");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.start_config).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.wifi_is_device_AP)));
    }

    @Test
    public void forbiddenDeviceIdIsRefused() throws Exception {
        // setUp's stub is closed and replaced by one with a different serial. mac and the
        // acknowledgement delay must be set again on the new object.
        device.close();
        device = new DeviceConfigStub("127.0.0.2", "B00011C01001ABCD").start();
        device.mac = "1C:CA:E3:C0:00:05";
        device.ackDelayMillis = 100;
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
        ConfigStep3Fragment step3 = toStep3(activity);

        // the device acknowledges through SimpleConfig after the soft-AP command
        assertEquals("1C:CA:E3:C0:00:05", step3.SCLib.softAP_cmd_send("HomeNet", "secret88", PhoneWifi.HOME_BSSID, "", 0,
                PhoneWifi.AP_BSSID, 0));
        Dialog dialog = null;
        // Polls up to 100 rounds of 100 ms for a dialog, idling the main looper each round.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        // The refused id is read from the device, but no device is saved under it.
        assertEquals("B00011C01001ABCD", step3.currentDeviceID);
        assertNull(DeviceListManager._instance.getDeviceBySn("B00011C01001ABCD"));
    }
}
