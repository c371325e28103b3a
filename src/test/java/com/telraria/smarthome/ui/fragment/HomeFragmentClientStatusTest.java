/*
 * Starts MainActivity under the ClientStatusSweep application, waits for the Home tab's sweep, and
 * then checks the result in the device database, the device list manager, the toasts and the
 * dialogs. The controller is always taken down in a finally block, so a failed check still
 * unregisters the screens.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.app.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.StartTestApp.ClientStatusSweep;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Home tab's first-view sweep: a device whose master removed this shared client (status 3)
 * and a device with a blocked id are removed with their messages; the others stay.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentClientStatusTest {

    @Test
    @Config(application = ClientStatusSweep.class)
    public void sharedClientStatus3AndBlockedIdRemoveTheirDevices() throws Exception {
        // setup() runs the activity through create, start and resume, so the Home tab is built
        // before the sweep is awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            checkSweep(controller.get());
        } finally {
            // Unregisters the screens from the app's subjects, which outlive this test.
            controller.pause().stop().destroy();
        }
    }

    private void checkSweep(final MainActivity main) throws Exception {
        final DeviceinfoDao dao = new DeviceinfoDao(RuntimeEnvironment.getApplication());
        // The sweep finishes asynchronously, so this polls for up to 60000 ms until the list view
        // exists and the status-3 device is gone from the database. Only then are the other
        // outcomes checked.
        waitUntil("the Home tab's sweep", 60000, () -> main.findViewById(R.id.deviceListv) != null
                && dao.getDeviceBySn(ClientStatusSweep.SHARED_REMOVED) == null);

        assertNull(dao.getDeviceBySn(ClientStatusSweep.BLOCKED));
        assertNotNull(dao.getDeviceBySn(ClientStatusSweep.KEPT));
        // Of the three seeded devices, only KEPT should remain in the in-memory list.
        assertEquals(1, DeviceListManager.getInstance().getDeviceList().size());
        // The toast text is the literal "Shared" joined to the master-delete message with no
        // separator between them.
        assertTrue(ShadowToast.showedToast("Shared" + main.getString(R.string.master_delete_shared_client)));

        String blockedNote = null;
        // Scans every shown dialog and skips any that has no android.R.id.message view. If several
        // messages end with the blocked-id text, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().endsWith(main.getString(R.string.deviceId_error))) {
                blockedNote = message.getText().toString();
            }
        }
        assertNotNull("the blocked-id dialog", blockedNote);
        // The note must name the blocked serial, not only carry the generic blocked-id text.
        assertTrue(blockedNote, blockedNote.contains(ClientStatusSweep.BLOCKED));
    }
}
