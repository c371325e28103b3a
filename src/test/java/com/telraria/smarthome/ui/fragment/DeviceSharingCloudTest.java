/*
 * Checks three parts of DeviceFragment against the ManageServerStub that DeviceScreenSupport
 * starts: listing and deleting shared clients, the device's QR code, and the cloud-storage row
 * with its pay popup. setUp points the app at that server, adds a doorbell device marked as added
 * by config, and registers MASTER as its master client. Tests switch AppConfig.clientId to act as
 * another client, then switch back to MASTER before opening the screen.
 */
package com.telraria.smarthome.ui.fragment;

import static com.telraria.smarthome.ui.fragment.DeviceScreenSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.activity.DeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device screen: shared clients from the manage-server stand-in, the device's
 * share QR, and cloud storage, which the stand-in never reports paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class DeviceSharingCloudTest {
    /**
     * Two fixed client ids; whichever is in AppConfig.clientId is the client the APIMasterClient
     * calls speak for.
     */
    private static final String MASTER = "AM0000000001-master";
    private static final String SHARED = "AS0000000002-shared";

    private Deviceinfo device;

    @Before
    public void setUp() throws Exception {
        DeviceScreenSupport.pointAppAtManageServer();
        device = DeviceScreenSupport.addDevice(DeviceScreenSupport.newSerial("B"));
        device.setAddByConfig(true);
        AppConfig.clientId = MASTER;
        // Registering MASTER as the device's master must succeed before any test runs.
        assertTrue(APIMasterClient.setMasterClient(device.getFeedId()));
    }

    @Test
    public void sharedClientsAreListedFromTheServerAndOneIsDeleted() throws Exception {
        AppConfig.clientId = SHARED;
        // As SHARED the client joins the device, expecting result 0, then the id switches back so
        // the screen acts as the master.
        assertEquals(0, APIMasterClient.addSharedClient(device.getFeedId()));
        AppConfig.clientId = MASTER;
        DeviceFragment fragment = (DeviceFragment) DeviceScreenSupport.open(device, 0).getCurrentFragment();

        fragment.mViewSharedClientsButton.performClick();
        // The list dialog shows once the client list has come back, so the wait checks for an
        // AlertDialog whose list view exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        DeviceFragment.SharedClientsAdapter adapter = (DeviceFragment.SharedClientsAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(SHARED, adapter.clients.get(0));

        // Clicking the row's tv view asks for confirmation; OK deletes the client on the server
        // and from the adapter.
        adapter.getView(0, null, list).findViewById(R.id.tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> adapter.getCount() == 0);

        assertEquals(0, adapter.getCount());
        assertEquals(fragment.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());
        AppConfig.clientId = SHARED;
        // Asked as SHARED, the server now reports status 3 for the removed client.
        assertEquals(3, APIMasterClient.checkClientStatus(device.getFeedId()));
    }

    @Test
    public void theDeviceQrDecodesBackToItsPayload() throws Exception {
        DeviceFragment fragment = (DeviceFragment) DeviceScreenSupport.open(device, 0).getCurrentFragment();
        // The QR image's pixels are read into an array and decoded with ZXing.
        Bitmap qr = ((BitmapDrawable) fragment.mDeviceQrCodeView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        // The decoded text begins with the fixed prefix, the serial and the work server.
        assertTrue(text, text.startsWith("http://www.vendor.example/" + device.getFeedId() + "/" + device.getWorkServer() + "/"));
        // After the prefix the text has seven slash-separated fields; the -1 limit keeps trailing
        // empty fields in the count.
        assertEquals(7, text.substring("http://www.vendor.example/".length()).split("/", -1).length);
    }

    @Test
    public void cloudStorageShowsNotActiveAndTurningItOnOpensThePayPopup() throws Exception {
        // Extra 4 opens the screen at the cloud-storage section.
        DeviceActivity activity = DeviceScreenSupport.open(device, 4);
        final DeviceFragment fragment = (DeviceFragment) activity.getCurrentFragment();
        final String notActive = fragment.getString(R.string.cloud_storage_not_active);
        // The not-active text appears only after the server answers, so the test polls for it.
        idleUntil(() -> notActive.contentEquals(fragment.videoCloudStorageActiveInfo.contentView.getText()));
        assertEquals(notActive, fragment.videoCloudStorageActiveInfo.contentView.getText().toString());
        assertTrue(!fragment.switch_videoCloudStorage.getSwitchState());

        // Turning the switch on opens the pay popup while the switch stays off and the activate
        // row shows.
        fragment.switch_videoCloudStorage.switchView.performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        assertNotNull("no pay popup", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(!fragment.switch_videoCloudStorage.getSwitchState());
        assertEquals(View.VISIBLE, fragment.activeCloudStorage.getVisibility());
    }
}
