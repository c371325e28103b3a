package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.CloudStorageMessageFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.MessagesTestFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Issue 14, the Settings tab: clear all messages, choose the picture folder, update the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.OneDevice.class)
public class SettingsFragmentTest {

    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** Closes the app's screen, so it no longer reads this test's database once the next test runs. */
    @org.junit.After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The alarm sound copied on an earlier start (setDefaultRingtone runs once per phone). */
    static void ringtoneCopiedBefore() throws IOException {
        File tone = new File(AppConfig.DEFAULT_APP_ROOT_PATH + "dingdong.mp3");
        tone.getParentFile().mkdirs();
        tone.createNewFile();
    }

    private SettingsFragment openSettingsTab() throws Exception {
        ringtoneCopiedBefore();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.mPager.setCurrentItem(3);
        final SettingsFragment[] tab = new SettingsFragment[1];
        idleUntil(() -> (tab[0] = (SettingsFragment) main.mFragmentAdapter.mFragments.get(3)) != null
                && tab[0].parentView != null);
        assertNotNull(tab[0]);
        return tab[0];
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void clearingAllMessagesEmptiesTheList() throws Exception {
        Deviceinfo bell = DeviceListManager.getInstance().getDeviceBySn(StartTestApp.OneDevice.FEED_ID);
        MessagesTestFixtures.press(bell, 1000L, null, null);
        MessagesTestFixtures.press(bell, 2000L, null, null);
        final SettingsFragment settings = openSettingsTab();
        assertEquals(2, settings.mHMessageManager.getTotalHMessageCount());

        settings.clearMessageView.performClick();
        clickPositive();
        idleUntil(() -> settings.mHMessageManager.getTotalHMessageCount() == 0
                && settings.clearMessageView.contentView.getText().toString().endsWith(" 0"));

        assertEquals(0, settings.mHMessageManager.getTotalHMessageCount());
        assertEquals(main.getString(R.string.message_count) + " : 0", settings.clearMessageView.contentView.getText().toString());
    }

    @Test
    public void choosingAFolderStoresThePicturePath() throws Exception {
        File album = new File(AppConfig.DEFAULT_APP_ROOT_PATH, "album");
        album.mkdirs();
        AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setPicPath(AppConfig.DEFAULT_APP_ROOT_PATH);
        final SettingsFragment settings = openSettingsTab();

        settings.picPath.performClick();
        idleUntil(() -> settings.mDialog != null && settings.mDialog.mListDirectories != null);
        DirectoryChooserFragment chooser = settings.mDialog;
        chooser.mListDirectories.performItemClick(null, chooser.mFilenames.indexOf("album"), 0);
        // a new folder (named "telraria" by the Settings tab) is made inside and opened
        chooser.mBtnCreateFolder.performClick();
        clickPositive();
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
        final File apk = new File(AppConfig.DEFAULT_APP_ROOT_PATH + main.getString(R.string.app_name) + "_10.0.0.apk");
        apk.delete();

        settings.mUpdate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        clickPositive();
        idleUntil(() -> ShadowDialog.getLatestDialog() != offer || apk.exists());
        if (ShadowDialog.getLatestDialog() != offer) {
            clickPositive(); // on mobile data the size is confirmed first
        }
        // after the download the thread checks the MD5 (a mismatch deletes the file) and opens the installer
        idleUntil(() -> apk.length() == 8192 && (ShadowToast.getLatestToast() != null
                || org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null));

        // the whole stand-in APK is there: a wrong MD5 would have deleted it
        assertEquals(8192, apk.length());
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
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/mobile/doorbell_guide_E"));
        assertTrue(org.robolectric.Shadows.shadowOf(page).getWebViewClient() instanceof unnamed.HelpWebViewClient3);
    }
}
