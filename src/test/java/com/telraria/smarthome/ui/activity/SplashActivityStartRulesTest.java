/*
 * Tests SplashActivity's start gate and its refused-permission path. The first test creates the
 * splash without drawing it and waits for the status-check flag. It then dispatches PREOARE_OK
 * four times with exactly one of the four flags false, expecting no start each time, and once with
 * all four true, expecting MainActivity and a finishing splash. The second test runs under
 * StartTestApp.NoPermission, feeds a denial to onRequestPermissionsResult, and follows the
 * dialog's positive button to the app-details settings intent.
 */
package com.telraria.smarthome.ui.activity;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.StartTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash's rules: it opens the main screen only when the fade, both permissions and the client
 * status check are all done; a refused permission shows the dialog that leads to the app's
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityStartRulesTest {

    @Test
    @Config(application = StartTestApp.class)
    public void splashWaitsForAllFourFlags() throws Exception {
        // Created but not drawn: the fade has not run, so only the status check is under way.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Waits up to 10 s of wall time without running the main looper, so the flag must get set
        // without the looper's help.
        long end = System.currentTimeMillis() + 10000;
        while (!splash.stateCheckComplete && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("ClientStatusThread marks the status check complete", splash.stateCheckComplete);

        // missing = 0 clears only animComplete, and missing = 3 clears only stateCheckComplete.
        // Each round sets all four flags, so a false from the previous round does not carry over.
        for (int missing = 0; missing < 4; missing++) {
            splash.animComplete = missing != 0;
            splash.phonePermissionGranted = missing != 1;
            splash.storagePermissionGranted = missing != 2;
            splash.stateCheckComplete = missing != 3;
            // dispatchMessage runs the handler on this thread right away instead of queueing the
            // message, so the check on the next line sees the result.
            splash.mHandler.dispatchMessage(Message.obtain(splash.mHandler, SplashActivity.PREOARE_OK));
            // getNextStartedActivity consumes the intent it returns; null means nothing was
            // started in this round.
            assertNull("flag " + missing + " missing", shadowOf(splash).getNextStartedActivity());
        }
        // After the loop only stateCheckComplete is false (the last round was missing = 3), so
        // this makes all four true.
        splash.stateCheckComplete = true;
        splash.mHandler.dispatchMessage(Message.obtain(splash.mHandler, SplashActivity.PREOARE_OK));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(application = StartTestApp.NoPermission.class)
    public void refusedPhonePermissionShowsDialogThatOpensAppSettings() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 10 s for the splash to request the phone permission.
        waitUntil("the phone permission request", 10000,
                () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(SplashActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestCode);

        // Delivers the result the system would send after the user refuses.
        splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.no_phone_permission_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A denial leaves the flag false, so the gate tested above stays closed.
        assertFalse(splash.phonePermissionGranted);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the click posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "package:" URI selects this app's own details page in the settings.
        assertEquals("package:" + splash.getPackageName(), settings.getData().toString());
    }
}
