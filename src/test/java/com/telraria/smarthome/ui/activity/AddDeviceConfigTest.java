/*
 * Exercises the QR scan, the feedback mail and the configuration payload of the add-device screens
 * under Robolectric. qr renders text into a 120x120 bitmap with ZXing, and decode feeds it to
 * CaptureActivity, idling the main looper while the activity's decoding flag is set. The scan test
 * checks that a URL-shaped payload becomes a saved device, an MQTT connection and stored server
 * settings, and that other text shows a dialog instead. The remaining tests call
 * ConfigStep3Fragment and FeedbackThread directly after setting the static AppConfig, EmailUtil
 * and fragment fields they read. They check the JSON built for a device, the mail SmtpStub
 * receives and the MAC rule for old firmware.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppEncryptor;
import com.telraria.smarthome.app.StartTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.mail.EmailUtil;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.stub.SmtpStub;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.FeedbackThread;

import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scan of a shared device, the feedback mail and the configuration rules, through
 * the app's own classes against the stand-ins on this machine (SmtpStub on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApp.class,
        instrumentedPackages = {"com.telraria.smarthome.ui.activity", "com.telraria.smarthome.ui.fragment"})
public class AddDeviceConfigTest {

    // Each module of the ZXing matrix becomes one pixel, opaque black where set and opaque white
    // elsewhere. 120 is both the requested size and the loop bound, so the two must change
    // together.
    static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    // decodeBitmap finishes while the decoding flag stays set. The loop waits at most 100 rounds
    // of 100 ms, about 10 s, and idles the main looper each round so work posted there runs. On
    // timeout it returns quietly, and the asserts that follow report the failure.
    static void decode(CaptureActivity activity, Bitmap bitmap) throws Exception {
        activity.decodeBitmap(bitmap);
        for (int i = 0; i < 100 && activity.decoding; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrPayloadAddsTheSharedDevice_otherCodeOffersConfiguration() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // the payload carries the server password as stored, encrypted
        String password = AppEncryptor.encrypt("pw1");
        // After the host, the path segments are the serial, the work server, a user, the encrypted
        // password, a server id, the lock flag T and a final F. The asserts read back the serial,
        // server, id 3, T and password; user1 and F are not checked.
        decode(activity, qr("http://www.vendor.example/B0000000ABCD1234/127.0.0.1/user1/" + password + "/3/T/F"));

        Deviceinfo device = DeviceListManager._instance.getDeviceBySn("B0000000ABCD1234");
        assertNotNull(device);
        assertEquals("127.0.0.1", device.getWorkServer());
        assertNotNull(AppContext.mMqttConnectionManager.getConnection(AppConfig.getClientHandle(device)));
        assertEquals(3, AppConfig.getAppConfig(activity).getServerId("127.0.0.1"));
        assertEquals("T", AppConfig.getAppConfig(activity).getOpenLockAvaliable("B0000000ABCD1234"));
        // The password is stored exactly as it came in the payload, still encrypted.
        assertEquals(password, AppConfig.getAppConfig(activity).getServerPassword("127.0.0.1"));
        // A successful scan closes the activity.
        assertTrue(activity.isFinishing());

        CaptureActivity other = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Text that is not in the URL form adds no device and leaves the activity open behind a
        // dialog.
        decode(other, qr("hello"));
        assertNull(other.addedDevice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(other.isFinishing());
    }

    @Test
    public void feedbackMailReachesTheSmtpServerWithInfoTxt() throws Exception {
        // Port 0 lets SmtpStub take a free port. That port is then written into the static
        // EmailUtil fields that the mail code reads.
        try (SmtpStub smtp = new SmtpStub(0)) {
            EmailUtil.MAIL_SERVER_HOST = "127.0.0.1";
            EmailUtil.MAIL_SERVER_PORT = String.valueOf(smtp.getPort());
            // The mail must mention this info.txt under the app root, which is checked below
            // through the mail data.
            File info = new File(AppConfig.DEFAULT_APP_ROOT_PATH + "info.txt");
            info.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(info)) {
                out.write("[CFG]SendBrokerToDevice".getBytes(StandardCharsets.UTF_8));
            }
            // stepInfo is static, so it is cleared first to keep steps from earlier code out of
            // the mail text.
            ConfigStep3Fragment.stepInfo.setLength(0);
            ConfigStep3Fragment.stepInfo.append("1. The device did not answer");

            // run is called directly rather than start, so the mail is sent on the test thread;
            // await still allows up to 5000 ms for it to arrive.
            new FeedbackThread(new ConfigSuccessFragment()).run();

            SmtpStub.Mail mail = smtp.await(5000);
            assertNotNull(mail);
            assertTrue(mail.to.get(0).contains(FeedbackThread.FEEDBACK_ADDRESS));
            assertTrue(mail.data.contains("info.txt"));
            assertTrue(mail.data.contains("The device did not answer"));
        }
    }

    @Test
    public void cfgJsonCarriesWifiServersAndBroker() throws Exception {
        // The two schedule servers in the JSON come from these statics; the asserts expect two
        // entries, the first on port 80.
        AppConfig.config_defaultManageServerURI = "127.0.0.1";
        AppConfig.config_defaultBackupManageServerURI = "localhost";
        ConfigStep3Fragment step3 = new ConfigStep3Fragment();
        Map<String, String> homeWifi = new HashMap<String, String>();
        homeWifi.put("ssid", "HomeNet");
        step3.homeWifi = homeWifi;
        step3.homeWifiPassword = "secret88";
        // getServerConfig returns the cfg bytes only while this flag is true, and null once it is
        // cleared at the end of the test.
        step3.startGetServerAddress = true;
        step3.work_server_domain = "work.local";
        step3.work_server_ip = "127.0.0.1";
        step3.work_server_port = 1883;
        step3.work_server_userId = "mq";
        step3.work_server_password = "mqpw";

        // The bytes are "cfg:" followed by a JSON object, decoded here as UTF-8; substring(4)
        // drops the four prefix characters.
        String text = new String(step3.getServerConfig(), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("cfg:"));
        JSONObject json = new JSONObject(text.substring(4));
        assertEquals("HomeNet", json.getJSONObject("wifi_cfg").getString("ssid"));
        assertEquals("secret88", json.getJSONObject("wifi_cfg").getString("passwd"));
        assertEquals(2, json.getJSONArray("schedule_server").length());
        assertEquals(80, json.getJSONArray("schedule_server").getJSONObject(0).getInt("port"));
        JSONObject mqtt = json.getJSONObject("mqtt_server");
        assertEquals("127.0.0.1", mqtt.getString("ip"));
        assertEquals(1883, mqtt.getInt("port"));
        assertEquals("mq", mqtt.getString("mqtt_username"));
        assertEquals("/firmware/trst.bin", json.getJSONObject("ota_cfg").getString("fw_path"));

        step3.startGetServerAddress = false;
        assertNull(step3.getServerConfig());
    }

    @Test
    public void cfgJsonKeepsAWifiNameWithUmlauts() throws Exception {
        AppConfig.config_defaultManageServerURI = "127.0.0.1";
        AppConfig.config_defaultBackupManageServerURI = "localhost";
        ConfigStep3Fragment step3 = new ConfigStep3Fragment();
        step3.homeWifi = new HashMap<String, String>();
        // Non-ASCII letters in the SSID and password must come through getServerConfig and the
        // UTF-8 decode below unchanged.
        step3.homeWifi.put("ssid", "Wohnung Müller");
        step3.homeWifiPassword = "grüße88";
        step3.startGetServerAddress = true;
        // The other work-server fields are left unset, because only the Wi-Fi object is checked
        // here.
        step3.work_server_ip = "127.0.0.1";

        String text = new String(step3.getServerConfig(), StandardCharsets.UTF_8);
        JSONObject wifi = new JSONObject(text.substring(4)).getJSONObject("wifi_cfg");
        assertEquals("Wohnung Müller", wifi.getString("ssid"));
        assertEquals("grüße88", wifi.getString("passwd"));
    }

    @Test
    public void oldFirmwareIsTheMacRangeOrNoAnswer() {
        ConfigStep3Fragment step3 = new ConfigStep3Fragment();
        // An empty MAC, which is the case when the device gives no answer, counts as old firmware.
        assertTrue(step3.isOldConfig(""));
        // Old firmware spans 1C:CA:E3:C0:00:01 to 1C:CA:E3:C0:5F:FF inclusive, compared without
        // regard to case. :00:00 and :60:00 fall just outside either end.
        assertTrue(step3.isOldConfig("1C:CA:E3:C0:00:01"));
        assertTrue(step3.isOldConfig("1c:ca:e3:c0:5f:ff"));
        assertFalse(step3.isOldConfig("1C:CA:E3:C0:00:00"));
        assertFalse(step3.isOldConfig("1C:CA:E3:C0:60:00"));
    }
}
