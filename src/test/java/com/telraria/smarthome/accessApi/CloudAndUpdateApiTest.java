/*
 * Runs the app's manage-server calls for updates, cloud storage, payment orders, share statistics,
 * WeChat users and uploads against the local ManageServerStub under Robolectric. Before every
 * test, setUp points the app at the shared stub, gives AccessBase the application context and sets
 * the phone's client id. Callback-style APIs report through Outcome, which blocks the test thread
 * until one callback fires. The other APIs return their answers directly and are asserted on as
 * they come.
 */
package com.telraria.smarthome.accessApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.stub.ManageServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.JsonObject;

/** Firmware and app updates, cloud storage, orders and share statistics against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class CloudAndUpdateApiTest {

    /** Records which branch a listener took: 0 for onResultOk, else the code onFail got. */
    static class Outcome extends AccessResultListener {
        /**
         * One count means the first callback releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * MIN_VALUE marks that no callback has run yet.
         */
        int code = Integer.MIN_VALUE;
        Object result;

        @Override
        public void onResultOk(Object r) {
            result = r;
            // Success is stored as 0 so that await's result can be compared with onFail codes in a
            // single assertEquals.
            code = 0;
            done.countDown();
        }

        @Override
        public void onFail(int c, String message) {
            // onFail leaves result null, which lets a test prove that onResultOk never ran.
            code = c;
            done.countDown();
        }

        int await() throws InterruptedException {
            // Waits at most 10 s; if no callback has run by then, the assertion fails the test
            // instead of letting it hang.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return code;
        }
    }

    ManageServerStub stub;

    @Before
    public void setUp() throws Exception {
        // Every test in this class loader gets the same stub, and pointAppAtStub resets its delay
        // to 0 in case an earlier test slowed it.
        stub = ManageServerStubHolder.pointAppAtStub();
        AccessBase.mContext = RuntimeEnvironment.getApplication();
        AppConfig.clientId = "A_phone_0001";
    }

    /** SplashActivity.checkDeviceUpdate's calls: an older device gets the server's firmware record saved, a current one nothing. */
    @Test
    public void deviceUpdateInfoIsSaved() throws Throwable {
        DeviceListManager manager = DeviceListManager.getInstance();
        manager.updateDeviceList(null);
        // Firmware "50" is older than the version the stub offers, "100".
        manager.addDevice(new Deviceinfo("Door", "UPD000000001", EnumDeviceType.DOOR_BELL, "127.0.0.1", 80, 1000L, "50", -50));
        // This device is already at "100", the version the stub offers.
        manager.addDevice(new Deviceinfo("Peep", "UPD000000002", EnumDeviceType.DOOR_BELL, "127.0.0.1", 80, 1000L, "100", -50));
        AppConfig config = AppConfig.getAppConfig(AccessBase.mContext);
        // A null answer from checkDeviceUpdate means no update, and nothing is saved for that
        // device.
        for (Deviceinfo d : DeviceListManager._instance.getDeviceList()) {
            JsonObject res = APICheckUpdate.checkDeviceUpdate(d.getFeedId());
            if (res == null) continue;
            JsonObject params = new JsonObject();
            params.put("url", (Object) res.get("firmware_url").toString());
            params.put("md5", (Object) res.get("firmware_md5code").toString());
            params.put("version", (Object) res.get("version_code").toString());
            // The size is kept as an int so the downloaded length can be compared with it below.
            params.putInt("size", res.getInt("firmware_size"));
            config.setDeviceUpdateParams(d.getFeedId(), params.toString());
        }
        JsonObject saved = new JsonObject(config.getDeviceUpdateParams("UPD000000001"));
        assertEquals("100", saved.getString("version"));
        byte[] firmware = Utils.readStream(new URL(saved.getString("url")).openStream());
        assertEquals(saved.getInt("size"), firmware.length);
        // The MD5 digest is formatted as 32 lowercase hex digits, zero-padded, which is the form
        // the stored md5 must match.
        assertEquals(saved.getString("md5"), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware))));
        // The device at "100" got a null answer in the loop, so nothing was ever stored for it.
        assertNull(config.getDeviceUpdateParams("UPD000000002"));
    }

    /** check_app_update goes over https (the JVM trusts the stand-in's certificate). */
    @Test
    public void appUpdateIsOfferedOverHttps() throws Throwable {
        JsonObject update = APICheckUpdate.checkAppUpdate(new Object());
        assertNotNull(update);
        // The offered version must be newer than the app's own versionCode.
        assertTrue(Integer.parseInt(update.get("version_code").toString()) > APICheckUpdate.versionCode);
        // The file link points at the stub's loopback address over plain http, even though the
        // query itself went over https.
        assertTrue(update.getString("file_url").startsWith("http://127.0.0.1:"));
    }

    /** No plan and no expiry; switching storage on asks for payment (errcode 4 reaches onFail, not onResultOk). */
    @Test
    public void cloudStorageAnswersUnpaid() throws Throwable {
        Outcome state = new Outcome();
        APICloudStorage.getCloudStorageState("CLD000000001", state);
        // Reads expiry with -1 as the fallback, so a missing field would fail the 0L check.
        assertEquals(0, state.await());
        assertEquals(0L, ((JsonObject) state.result).optLong("expiry", -1));
        Outcome set = new Outcome();
        APICloudStorage.setCloudStorageState("CLD000000001", 3, set);
        assertEquals(4, set.await());
        // A null result proves onResultOk never ran for the refused request.
        assertNull(set.result);
    }

    /** An order is priced from the fee list, produced, never paid, and can be closed once. */
    @Test
    public void orderIsNeverPaid() throws Throwable {
        Outcome fee = new Outcome();
        APIPayment.getVideoCloudStorageOrderFee("C", "CLD000000001", "A_phone_0001", fee);
        assertEquals(0, fee.await());
        // The order is built from the major and sub numbers of the first good in return_msg.
        JsonObject good = ((JsonObject) fee.result).getJSONArray("return_msg").getJSONObject(0);
        Outcome order = new Outcome();
        APIPayment.generateVideoCloudStorageOrder("CLD000000001", "alipay_app", good.getString("good_major_num"),
                good.getString("good_sub_num"), "1", order);
        assertEquals(0, order.await());
        String orderId = ((JsonObject) order.result).getString("order_id");
        Outcome paid = new Outcome();
        APIPayment.checkPayResult(orderId, "alipay_app", paid);
        // Any nonzero code passes, because the stub never marks an order as paid.
        assertTrue(paid.await() != 0);
        Outcome close = new Outcome();
        APIPayment.closeVideoCloudStorageOrder(orderId, "alipay_app", close);
        assertEquals(0, close.await());
        Outcome again = new Outcome();
        // Closing the same order a second time must be refused with a nonzero code.
        APIPayment.closeVideoCloudStorageOrder(orderId, "alipay_app", again);
        assertTrue(again.await() != 0);
    }

    /** Share statistics: an unknown share answers error_code 4, which the API passes on; a recorded one counts clicks. */
    @Test
    public void shareStatisticsFollowTheShare() throws Throwable {
        int shareNumber = APIShare.getShareContent().getInt("share_number");
        // Before addShareStatistics records this share, the stub does not know it and answers
        // error_code 4.
        assertEquals(4, APIShare.getShareStatistics(shareNumber, "SHA000000001").getInt("error_code"));
        APIShare.addShareStatistics(shareNumber, "SHA000000001");
        JsonObject stats = APIShare.getShareStatistics(shareNumber, "SHA000000001");
        assertEquals(0, stats.getInt("error_code"));
        // Recording the share creates it with no clicks, and nothing has clicked it since.
        assertEquals(0, stats.getInt("click_count"));
    }

    /** A device's WeChat users are listed and one is deleted; deleting it again is refused. */
    @Test
    public void wechatUsersAreListedAndDeleted() throws Throwable {
        // Registers the user on the stub directly, so the list call has an entry to return.
        stub.addWechatUser("WXU000000001", "oUser1", "Ann");
        Outcome list = new Outcome();
        APIWechat.getWechatSharedList("WXU000000001", list);
        assertEquals(0, list.await());
        assertEquals("oUser1", ((JsonObject) list.result).getJSONArray("users").getJSONObject(0).getString("openid"));
        Outcome delete = new Outcome();
        APIWechat.deleteWechatUser("WXU000000001", "oUser1", delete);
        assertEquals(0, delete.await());
        Outcome again = new Outcome();
        APIWechat.deleteWechatUser("WXU000000001", "oUser1", again);
        // A second delete of the same openid reaches onFail with code 1.
        assertEquals(1, again.await());
    }

    /** Statistics (the JSON HomeFragment builds) and data traffic are uploaded; a body that is no statistics is refused. */
    @Test
    public void deviceUploadsAreReported() throws Throwable {
        JsonObject stats = new JsonObject();
        stats.put("deviceId", (Object) "UPL000000001");
        stats.put("msgStatistics", new JsonObject().putNumber("all_msg_num", 3));
        assertEquals(0, APIAlarming.uploadDeviceStatistics("UPL000000001", stats.toString()));
        // A body that cannot be read as statistics returns 1, while an accepted upload returns 0.
        assertEquals(1, APIAlarming.uploadDeviceStatistics("UPL000000001", "not statistics"));
        assertEquals(0, APIAlarming.uploadDeviceDataTraffic("UPL000000001", "A_phone_0001", 100, 200));
    }
}
