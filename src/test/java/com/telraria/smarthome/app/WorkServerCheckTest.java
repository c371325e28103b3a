package com.telraria.smarthome.app;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.db.DeviceinfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app's start starts the work-server check, which removes a device another phone has taken over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.OneDevice.class)
public class WorkServerCheckTest {

    @Test
    public void aDeviceTakenOverByAnotherPhoneIsRemoved() throws Exception {
        final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Set before the service runs, so the check's server query sees "another-phone" as master
        // instead of this phone.
        StartTestApp.stub().setMasterClient(StartTestApp.OneDevice.FEED_ID, "another-phone");
        // The start may launch other services first, so the queue of started services is read
        // until the work-server check's Intent turns up. If it is never found, started ends up
        // null.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(CheckWorkServerService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app starts the check", started);
        // Android creates the service the app started
        ServiceController<CheckWorkServerService> service =
                Robolectric.buildService(CheckWorkServerService.class, started).create().startCommand(0, 1);
        try {
            // The toast text is the device's stored name followed by the string resource.
            final String notice = "Front door" + app.getString(R.string.other_phone_config_device);
            // waitUntil keeps running the main looper between polls, so the service's posted
            // results are delivered while its background work goes on.
            waitUntil("the work-server check", 20000, () -> ShadowToast.showedToast(notice));
            waitUntil("the removal", 5000, () -> new DeviceinfoDao(app).getDeviceBySn(StartTestApp.OneDevice.FEED_ID) == null);
        } finally {
            // Destroyed in finally, so the service stops even when a wait times out.
            service.destroy();
        }
    }
}
