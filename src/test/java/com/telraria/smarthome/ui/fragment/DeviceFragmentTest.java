/*
 * Exercises DeviceFragment on DeviceActivity against an MQTT broker that runs on this machine for
 * the whole class, with a DeviceStub subscribed as the device. openConnected adds a device whose
 * serial prefix picks its type, starts the stub, connects the app and opens the screen. tearDown
 * removes the app's connection and closes the stub. Each test acts on a view or dialog, reads the
 * frames the stub received through awaitCommand, which skips other command numbers, and checks
 * what AppConfig or DeviceListManager stored. Values stored only once the stub answers are polled
 * with idleUntil.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.DeviceScreenSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.TimeZoneUtil;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.LocalBroker;
import com.telraria.smarthome.stub.DeviceStub;
import com.telraria.smarthome.ui.activity.DeviceActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;
import com.telraria.smarthome.ui.view.SelectRegularTimeSegmentView;
import com.telraria.smarthome.ui.view.SelectTimeView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * The device screen: each change is stored and reaches the device stand-in on the
 * broker as the command frame the device's format builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class DeviceFragmentTest {

    /**
     * As a class rule the broker starts once before the first test and stops after the last.
     */
    @ClassRule
    public static final LocalBroker broker = new LocalBroker();

    /**
     * JUnit makes a new instance per test, so both fields start null and tearDown skips whatever a
     * test never set up.
     */
    private DeviceStub stub;
    private String handle;

    private DeviceFragment openConnected(String prefix) throws Exception {
        Deviceinfo device = DeviceScreenSupport.addDevice(DeviceScreenSupport.newSerial(prefix));
        stub = new DeviceStub(LocalBroker.URI, device.getFeedId()).start();
        handle = DeviceScreenSupport.connect(device);
        DeviceActivity activity = DeviceScreenSupport.open(device, 0);
        // Extra 0 opens the settings fragment, which getCurrentFragment returns.
        return (DeviceFragment) activity.getCurrentFragment();
    }

    @After
    public void tearDown() throws Exception {
        if (handle != null) {
            DeviceScreenSupport.disconnect(handle);
        }
        if (stub != null) {
            stub.close();
        }
    }

    /** The next command frame the device received with this command number. */
    private byte[] awaitCommand(int cmd) throws Exception {
        return awaitCommand(cmd, 10000);
    }

    /**
     * Drains frames until one carries the wanted command; a null from stub.awaitCommand ends the
     * loop with null, and each skipped frame restarts the timeout.
     */
    private byte[] awaitCommand(int cmd, long timeoutMillis) throws Exception {
        for (byte[] f = stub.awaitCommand(timeoutMillis); f != null; f = stub.awaitCommand(timeoutMillis)) {
            if (DeviceStub.commandOf(f) == cmd) {
                return f;
            }
        }
        return null;
    }

    /**
     * Confirms the latest dialog so that, on return, the click handler's effects can be asserted
     * at once.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through a message to the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renamingStoresTheNewName() throws Exception {
        DeviceFragment fragment = openConnected("B");
        // The edit button toggles: the first click unlocks the name field, the second saves the
        // name and locks it again.
        fragment.mDeviceModButton.performClick();
        assertTrue(fragment.mDeviceNameView.isEnabled());
        fragment.mDeviceNameView.setText("Back door");
        fragment.mDeviceModButton.performClick();

        assertEquals("Back door", DeviceListManager.getInstance().getDeviceBySn(fragment.deviceId).getDeviceName());
        assertFalse(fragment.mDeviceNameView.isEnabled());
    }

    @Test
    public void changingAnAdvancedOptionStoresItAndSendsItsValue() throws Exception {
        DeviceFragment fragment = openConnected("B");
        // the ringing-time dialog answers through onActivityResult, as SingleChoiceDialog does
        fragment.onActivityResult(DeviceFragment.RINGING_TIME, Activity.RESULT_OK, new Intent().putExtra("CHECKED", 2));

        // Choice 2 is stored as a ringing time of 20, the value command 134 must carry.
        assertEquals(20, AppConfig.readDeviceCfgInfo(fragment.deviceId).optInt("ringingTime", -1));
        byte[] frame = awaitCommand(134);
        assertNotNull("no command 134", frame);
        // The payload of command 134 is text holding the options as JSON, searched for the
        // ringingTime pair.
        assertTrue(new String(DeviceStub.payloadOf(frame), StandardCharsets.UTF_8).contains("\"ringingTime\":20"));
    }

    @Test
    public void settingADoorOpenWindowSendsIt() throws Exception {
        final DeviceFragment fragment = openConnected("M");
        // Window 9:00 to 18:00 with the flag on and days byte 0x41; the refused-window test shows
        // a days byte of 0 is rejected.
        fragment.getDoorOpenSettingsDialog("9:0:18:0", true, (byte) 0x41).show();
        clickPositive();

        byte[] frame = awaitCommand(133);
        assertNotNull("no command 133", frame);
        byte[] payload = DeviceStub.payloadOf(frame);
        // Bytes 0 and 1 must be 1, and byte 6 carries the days byte 0x41 unchanged.
        assertEquals(1, payload[0]);
        assertEquals(1, payload[1]);
        assertEquals(0x41, payload[6]);
        // the alarm counts as on once the device has answered that it is set
        final AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        idleUntil(() -> config.getDoorOpenAlarming(fragment.deviceId));
        assertTrue(config.getDoorOpenAlarming(fragment.deviceId));
    }

    @Test
    public void aDoorOpenWindowWithoutLengthOrDaysIsRefused() throws Exception {
        DeviceFragment fragment = openConnected("M");
        // Equal start and end, 9:0 to 9:0, is refused with start_time_equal_end_time.
        fragment.getDoorOpenSettingsDialog("9:0:9:0", false, (byte) 0x7f).show();
        clickPositive();
        assertEquals(fragment.getString(R.string.start_time_equal_end_time), ShadowToast.getTextOfLatestToast());

        // A valid time range with days byte 0 is refused with no_select_data.
        fragment.getDoorOpenSettingsDialog("9:0:18:0", false, (byte) 0).show();
        clickPositive();
        assertEquals(fragment.getString(R.string.no_select_data), ShadowToast.getTextOfLatestToast());
        // a refused window sends nothing: the clicks above ran on the main looper already
        assertNull(awaitCommand(133, 1000));
    }

    @Test
    public void theRegularMonitorSwitchAndTimeRowSendTheChosenTime() throws Exception {
        final DeviceFragment fragment = openConnected("B");
        // off, the switch asks for the times first
        fragment.switch_regularMonitor.switchView.performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SelectTimeView) times.findViewById(R.id.monitor1)).mTvMonitorTime.performClick();
        SelectRegularTimeSegmentView picker = ShadowDialog.getLatestDialog().findViewById(R.id.select_regular_time);
        picker.hourStart.setValue(8);
        picker.minuteStart.setValue(30);
        // clickPositive confirms the picker, the latest dialog; the outer times dialog is no
        // longer the latest, so it is confirmed by its own button and the looper idled.
        clickPositive();
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The 138 payload is seven bytes: bytes 0 to 2 are 1, 0x7f and 1, and bytes 5 and 6 give
        // hour and minute equal to TimeZoneUtil.getGMT of 8 × 60 + 30 = 510 minutes.
        byte[] payload = DeviceStub.payloadOf(awaitCommand(138));
        assertEquals(7, payload.length);
        assertEquals(1, payload[0]);
        assertEquals(0x7f, payload[1]);
        assertEquals(1, payload[2]);
        assertEquals(TimeZoneUtil.getGMT(8 * 60 + 30), payload[5] * 60 + payload[6]);
        final AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        // the device's answer stores the switch, then the times
        idleUntil(() -> "08:30;".equals(config.getRegularMonitorTime(fragment.deviceId)));
        // The switch is stored before the times, so once "08:30;" is read the switch flag is
        // already set.
        assertTrue(config.getRegularMonitor(fragment.deviceId));

        // the time row opens the stored times; OK sends them again
        fragment.regularMonitorTime.performClick();
        // The reopened dialog shows the first slot checked, read from the stored time.
        assertTrue(((SelectTimeView) ShadowDialog.getLatestDialog().findViewById(R.id.monitor1)).isChecked());
        clickPositive();
        assertNotNull("no second command 138", awaitCommand(138));
    }

    @Test
    public void startingMonitoringSends136AndShowsTheCountdown() throws Exception {
        DeviceFragment fragment = openConnected("B");
        // the device answers 136 once it is done, which ends the countdown: here it is still busy
        stub.answerCommands = false;
        AppConfig.getAppConfig(fragment.mContext).setMonitorTimeBucket(fragment.deviceId, "00:00:24:00");
        fragment.startMonitor.performClick();

        assertNotNull("no command 136", awaitCommand(136));
        // Starting hides the button and runs the countdown; with no 136 answer from the stub the
        // countdown stays unfinished.
        assertEquals(View.GONE, fragment.startMonitor.getVisibility());
        assertFalse(fragment.countingDownView.isCountingDownFinished());
        assertTrue(AppConfig.getAppConfig(fragment.mContext).getMonitoring(fragment.deviceId));
    }

    @Test
    public void updatingTheFirmwareSends3() throws Exception {
        Deviceinfo device = DeviceScreenSupport.addDevice(DeviceScreenSupport.newSerial("B"));
        // Update parameters are stored before connecting and opening the screen; command 3 is
        // expected to carry this version text.
        AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setDeviceUpdateParams(device.getFeedId(),
                "{\"version\":\"2.0.0\",\"url\":\"http://127.0.0.1/fw.bin\",\"updating\":-1}");
        stub = new DeviceStub(LocalBroker.URI, device.getFeedId()).start();
        handle = DeviceScreenSupport.connect(device);
        DeviceFragment fragment = (DeviceFragment) DeviceScreenSupport.open(device, 0).getCurrentFragment();

        fragment.updateFirmware.performClick();
        clickPositive();

        byte[] frame = awaitCommand(3);
        assertNotNull("no command 3", frame);
        assertTrue(new String(DeviceStub.payloadOf(frame), StandardCharsets.UTF_8).contains("2.0.0"));
        // The update button stays unclickable once the update is sent.
        assertFalse(fragment.updateFirmware.isClickable());
    }

    @Test
    public void deletingTheDeviceRemovesItAndItsMessages() throws Exception {
        final DeviceFragment fragment = openConnected("B");
        final Deviceinfo device = fragment.currentDevice;
        // One stored message at 1000 ms gives the delete something to remove.
        MessagesTestFixtures.press(device, 1000L, null, null);
        final MessageAbstractDao dao = new MessageAbstractDao(RuntimeEnvironment.getApplication());
        assertEquals(1, dao.countOfTotalMessages(device));

        fragment.mDeviceDeleteButton.performClick();
        clickPositive();
        // Removal follows the dialog asynchronously, so the test polls until the manager no longer
        // finds the serial.
        idleUntil(() -> DeviceListManager.getInstance().getDeviceBySn(device.getFeedId()) == null);

        assertNull(DeviceListManager.getInstance().getDeviceBySn(device.getFeedId()));
        // Counting with the device object kept from before the delete shows its messages went too.
        assertEquals(0, dao.countOfTotalMessages(device));
    }
}
