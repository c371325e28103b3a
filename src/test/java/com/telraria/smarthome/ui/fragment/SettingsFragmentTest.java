/*
 * Opens MainActivity with one stored doorbell and drives the Settings tab: alarm tones with and
 * without the write-settings permission, the message clear, the picture folder chooser, the app
 * update download and help. It also covers the device screen's WeChat bind QR. openSettingsTab and
 * clickTab set the controller and main fields, and closeApp destroys that controller after each
 * test. clickPositive confirms whichever AlertDialog showed last.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.CloudStorageMessageFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.DoorViewAlarmKlaxon;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;
import com.telraria.smarthome.ui.view.TitleAndContentView;
import com.telraria.smarthome.weixin.WeixinQRCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The Settings tab: clear all messages, choose the picture folder, update the app;
 * the alarm tones with and without "modify system settings", and the device's WeChat bind QR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.OneDevice.class)
public class SettingsFragmentTest {

    /**
     * Set by each test that opens the main screen; the tab helpers read it.
     */
    private MainActivity main;
    /**
     * Stays null in a test that never builds MainActivity, such as the WeChat QR test.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** Closes the app's screen, so it no longer reads this test's database once the next test runs. */
    @org.junit.After
    public void closeApp() {
        // The null check covers tests that open only the device screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Tab index 3 is Settings.
     */
    private SettingsFragment openSettingsTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return clickTab(3);
    }

    /** Clicks a tab of the main screen; gives the Settings tab once it shows. */
    private SettingsFragment clickTab(int tab) throws Exception {
        // The click starts the page change, which completes on the main looper.
        main.mTabViews.get(tab).performClick();
        // A one-element array lets the lambda below record the fragment it finds, since a lambda
        // cannot assign a local variable.
        final SettingsFragment[] settings = new SettingsFragment[1];
        // For any tab other than 3, the condition is met once the pager shows that tab, and the
        // method returns null. For tab 3, it also waits for the fragment and its parentView.
        idleUntil(() -> main.mPager.getCurrentItem() == tab && (tab != 3
                || (settings[0] = (SettingsFragment) main.mFragmentAdapter.mFragments.get(3)) != null
                && settings[0].parentView != null));
        assertEquals(tab, main.mPager.getCurrentItem());
        return settings[0];
    }

    @Test
    public void theAlarmToneIsCopiedAndShownOnceTheUserAllowsModifyingSystemSettings() throws Exception {
        File copy = new File(AppConfig.DEFAULT_APP_ROOT_PATH + "dingdong.mp3");
        // The copy's existence is checked later, so a file left by an earlier test is removed
        // first.
        copy.delete(); // not copied by an earlier test in this sandbox
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        clickTab(1);
        clickTab(2);
        SettingsFragment settings = clickTab(3);
        // Before the permission is granted, no tone has been set and the row shows silence.
        assertEquals(main.getString(R.string.silence), settings.alarmAudio.contentView.getText().toString());

        settings.alarmSound.performClick();
        // Without the write-settings permission, the click sends the user to the system's
        // modify-settings screen instead of setting a tone.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        StartTestApp.allowWriteSettings(main);
        // Leaving the tab and coming back lets Settings re-read the state after the permission is
        // granted.
        clickTab(0);
        settings = clickTab(3);

        // copied, registered with the media store as the default alarm and the door-view alarm
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM);
        // The door-view alarm setting holds the same URI as the system's default alarm.
        assertEquals(tone.toString(), AppConfig.getAppConfig(main).getDoorViewAlarmAudio());
        assertEquals("dingdong.mp3", settings.alarmAudio.contentView.getText().toString());
        // A non-zero length shows the tone file was actually copied.
        assertTrue(copy.length() > 0);
    }

    @Test
    public void pickedAlarmTonesAreStoredAndShownAndTheDoorViewAlarmPlaysIt() throws Exception {
        // The permission is granted before the tab opens, so a click goes straight to the ringtone
        // picker.
        StartTestApp.allowWriteSettings(RuntimeEnvironment.getApplication());
        SettingsFragment settings = openSettingsTab();
        // a tone of the phone's own, which its media scanner registered
        File chime = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Chime.wav");
        chime.getParentFile().mkdirs();
        // 16000 zero bytes at 8000 Hz, 16-bit mono make 2-byte frames: 8000 frames, one second of
        // silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]),
                new AudioFormat(8000, 16, 1, true, false), 8000), AudioFileFormat.Type.WAVE, chime);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, chime.getPath());
        values.put(MediaStore.Audio.Media.TITLE, "Chime");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        // The returned content URI is the value the picker hands back below.
        Uri tone = main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // Both rows open the system ringtone picker. Each gets the same picked URI and must then
        // show the media-store title "Chime".
        for (TitleAndContentView row : new TitleAndContentView[]{settings.alarmSound, settings.alarmAudio}) {
            row.performClick();
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
            assertEquals("Chime", row.contentView.getText().toString());
        }

        // alarmSound saves the tone as the sound setting, and alarmAudio saves it as the door-view
        // alarm.
        assertEquals(tone.toString(), AppConfig.getAppConfig(main).getSound());
        assertEquals(tone.toString(), AppConfig.getAppConfig(main).getDoorViewAlarmAudio());
        // Starts the alarm service with start id 1. It must be playing from the picked tone's data
        // source.
        DoorViewAlarmKlaxon klaxon = Robolectric.buildService(DoorViewAlarmKlaxon.class).create().startCommand(0, 1).get();
        assertTrue(klaxon.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(main, tone), shadowOf(klaxon.mMediaPlayer).getDataSource());
    }

    @Test
    public void theWeChatBindQrIsShownAndATapSavesAndRegistersIt() throws Exception {
        // The doorbell stored by StartTestApp.OneDevice.
        Deviceinfo bell = DeviceListManager.getInstance().getDeviceBySn(StartTestApp.OneDevice.FEED_ID);
        final DeviceFragment device = (DeviceFragment) DeviceScreenSupport.open(bell, 0).getCurrentFragment();
        // Debug mode is switched on so the QR fetch writes its log, which is then checked for any
        // "access_token" text.
        AppConfig.setDebugMode(true);   // a developer's build, whose log is written

        device.wechatShareView.titleLayout.performClick();
        // Waits until the QR bitmap has been fetched and set on its image view.
        idleUntil(() -> device.qrcodeBitmap_wx != null && device.mDeviceQrCodeView_wx.getDrawable() != null);
        assertNotNull("no QR from the manage server and WeChat", device.mDeviceQrCodeView_wx.getDrawable());
        AppConfig.setDebugMode(false);
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(WeixinQRCode.TAG)) {
            assertFalse(line.msg, line.msg.contains("access_token"));
        }
        // Tapping the QR saves it as a PNG named after the feed id and adds it to the media store.
        device.mDeviceQrCodeView_wx.performClick();

        File png = new File(AppConfig.DEFAULT_WX_QRCODE_PATH, bell.getFeedId() + ".png");
        // The saved PNG is 970 pixels high.
        assertEquals(970, BitmapFactory.decodeFile(png.getPath()).getHeight());
        // The first image row in the media store must be the saved PNG.
        Cursor rows = device.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals(png.toString(), rows.getString(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Assumes the latest dialog is an AlertDialog; any other dialog type throws
     * ClassCastException.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void clearingAllMessagesEmptiesTheList() throws Exception {
        Deviceinfo bell = DeviceListManager.getInstance().getDeviceBySn(StartTestApp.OneDevice.FEED_ID);
        // Two presses, at 1000 and 2000 ms, so the total starts at 2.
        MessagesTestFixtures.press(bell, 1000L, null, null);
        MessagesTestFixtures.press(bell, 2000L, null, null);
        final SettingsFragment settings = openSettingsTab();
        assertEquals(2, settings.mHMessageManager.getTotalHMessageCount());

        settings.clearMessageView.performClick();
        clickPositive();
        // Waits for both the manager's count and the row label, since the label updates
        // separately.
        idleUntil(() -> settings.mHMessageManager.getTotalHMessageCount() == 0
                && settings.clearMessageView.contentView.getText().toString().endsWith(" 0"));

        assertEquals(0, settings.mHMessageManager.getTotalHMessageCount());
        // The label reads the message-count text, then " : ", then the count.
        assertEquals(main.getString(R.string.message_count) + " : 0", settings.clearMessageView.contentView.getText().toString());
    }

    @Test
    public void choosingAFolderStoresThePicturePath() throws Exception {
        File album = new File(AppConfig.DEFAULT_APP_ROOT_PATH, "album");
        album.mkdirs();
        // The picture path starts at the app root, so the chooser opens where the "album" folder
        // is listed.
        AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setPicPath(AppConfig.DEFAULT_APP_ROOT_PATH);
        final SettingsFragment settings = openSettingsTab();

        settings.picPath.performClick();
        idleUntil(() -> settings.mDialog != null && settings.mDialog.mListDirectories != null);
        DirectoryChooserFragment chooser = settings.mDialog;
        // Opens "album" by its position in the chooser's file names. That position would be -1 if
        // the folder were not listed.
        chooser.mListDirectories.performItemClick(null, chooser.mFilenames.indexOf("album"), 0);
        // a new folder (named "telraria" by the Settings tab) is made inside and opened
        chooser.mBtnCreateFolder.performClick();
        // Confirms the new-folder dialog.
        clickPositive();
        // Idling lets the chooser open the new folder before Confirm stores it as the picture
        // path.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        chooser.mBtnConfirm.performClick();

        String chosen = new File(album, "telraria").getAbsolutePath();
        assertTrue(new File(chosen).isDirectory());
        assertEquals(main.getString(R.string.create_folder_success), ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).getPicPath());
        assertEquals(chosen, settings.picPath.contentView.getText().toString());
    }

    @Test
    public void appUpdateDownloadsTheStandInApkAndChecksItsMd5() throws Exception {
        final SettingsFragment settings = openSettingsTab();
        // The file name is the app name followed by "_10.0.0.apk". It is deleted first, so its
        // existence shows a fresh download.
        final File apk = new File(AppConfig.DEFAULT_APP_ROOT_PATH + main.getString(R.string.app_name) + "_10.0.0.apk");
        apk.delete();

        settings.mUpdate.performClick();
        // Waits for the update offer to be showing, then accepts it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        clickPositive();
        // After accepting, either a second dialog appears or the download starts writing the file.
        idleUntil(() -> ShadowDialog.getLatestDialog() != offer || apk.exists());
        if (ShadowDialog.getLatestDialog() != offer) {
            clickPositive(); // on mobile data the size is confirmed first
        }
        // after the download the thread checks the MD5 (a mismatch deletes the file) and opens the installer
        idleUntil(() -> apk.length() == 8192 && (ShadowToast.getLatestToast() != null
                || org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null));

        // the whole stand-in APK is there: a wrong MD5 would have deleted it
        assertEquals(8192, apk.length());
        // An MD5 is 16 bytes, which is 32 hex characters.
        assertEquals(32, Utils.getMd5(apk).length());
    }

    @Test
    public void helpOpensTheGuideOfTheFirstDevicesKind() throws Exception {
        SettingsFragment settings = openSettingsTab();

        settings.help.titleLayout.performClick();
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra("help", 0)); // a door bell ("B…")
        com.telraria.smarthome.ui.activity.HelpActivity help = Robolectric
                .buildActivity(com.telraria.smarthome.ui.activity.HelpActivity.class, intent).setup().get();

        android.webkit.WebView page = help.findViewById(R.id.helpWebView);
        // The guide URL is for the doorbell kind, matching help value 6.
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/mobile/doorbell_guide_E"));
        assertTrue(org.robolectric.Shadows.shadowOf(page).getWebViewClient() instanceof unnamed.HelpWebViewClient3);
    }
}
