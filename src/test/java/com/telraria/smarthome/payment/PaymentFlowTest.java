/*
 * Drives a cloud-storage purchase through PayEnsurePopupView with the Alipay or WeChat Pay button
 * and follows the app to PaymentResultActivity. That screen's result is fed back into
 * DeviceActivity, and each path is expected to end unpaid. Another test generates an order and
 * runs the main looper's clock past its 30-minute timeout. setUp opens the device screen against
 * the manage server; tearDown restores the static AliPayTask.resultStatus that one test changes.
 */
package com.telraria.smarthome.payment;

import static com.telraria.smarthome.ui.fragment.DeviceScreenSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.activity.DeviceActivity;
import com.telraria.smarthome.ui.activity.PaymentResultActivity;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.fragment.DeviceScreenSupport;
import com.telraria.smarthome.ui.view.PayEnsurePopupView;
import com.telraria.smarthome.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AliPayTask;

/**
 * Buying a cloud-storage plan: the payment stand-ins answer "not paid", so every path
 * ends unpaid on PaymentResultActivity; a paid answer from the SDK stand-in is still checked with
 * the server, which never reports an order paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class PaymentFlowTest {
    private DeviceActivity activity;
    private DeviceFragment fragment;

    @Before
    public void setUp() throws Exception {
        DeviceScreenSupport.pointAppAtManageServer();
        AppConfig.clientId = "AM0000000001-payer";
        Deviceinfo device = DeviceScreenSupport.addDevice(DeviceScreenSupport.newSerial("B"));
        activity = DeviceScreenSupport.open(device, 4);
        fragment = (DeviceFragment) activity.getCurrentFragment();
    }

    @After
    public void tearDown() {
        // Set back to "6001" so the "9000" answer set in one test does not carry into the others.
        AliPayTask.resultStatus = "6001";
    }

    /** Pays one month of the server's plan "C"/"1-7" with the chosen method; returns the result screen's intent. */
    private Intent pay(boolean wechat) throws Exception {
        PayEnsurePopupView ensure = new PayEnsurePopupView(activity, fragment.parentView, fragment.deviceId,
                new CommodityInfo("C", "1-7", "1-7", 1500, 1200), 1, "1", "7", 1200, true);
        (wechat ? ensure.wechatBtn : ensure.alipayBtn).performClick();
        ensure.pay.performClick();
        final ShadowActivity shadow = shadowOf(activity);
        if (wechat) {
            // The WeChat path first starts WXPayEntryActivity; Robolectric only records started
            // activities, so the test builds it from the same intent to continue the flow.
            idleUntil(() -> shadow.peekNextStartedActivity() != null);
            Intent toWechat = shadow.getNextStartedActivity();
            assertEquals(WXPayEntryActivity.class.getName(), toWechat.getComponent().getClassName());
            Robolectric.buildActivity(WXPayEntryActivity.class, toWechat).setup();
        }
        // Both paths end by starting PaymentResultActivity for a result with request code 128, the
        // code later passed back to onActivityResult.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("no payment result", started);
        assertEquals(128, started.requestCode);
        assertEquals(PaymentResultActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private void assertUnpaidBackOnTheDeviceScreen(Intent result, int reason) {
        // Defaults of true and 0 make a missing extra fail the checks.
        assertFalse(result.getBooleanExtra("pay_result", true));
        assertEquals(reason, result.getIntExtra("reason_resource_id", 0));
        PaymentResultActivity screen = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        assertEquals(screen.getString(reason), screen.payResult.getText().toString());
        // The confirm button must return RESULT_OK with pay_result false to the caller.
        screen.ensureBtn.performClick();
        Intent back = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(back.getBooleanExtra("pay_result", true));
        // Delivers that result to the device screen as the answer to request 128; an unpaid result
        // must leave showAlertFlag off.
        activity.onActivityResult(128, Activity.RESULT_OK, back);
        assertFalse(fragment.showAlertFlag);
    }

    @Test
    public void buyingWithAlipayEndsUnpaid() throws Exception {
        assertUnpaidBackOnTheDeviceScreen(pay(false), R.string.user_not_pay);
    }

    @Test
    public void buyingWithWechatPayEndsUnpaid() throws Exception {
        assertUnpaidBackOnTheDeviceScreen(pay(true), R.string.user_not_pay);
    }

    @Test
    public void aPaidAnswerFromAlipayIsCheckedWithTheServerAndStaysUnpaid() throws Exception {
        // The SDK answers "9000", but the server check still reports the order unpaid, so the
        // reason becomes payment_error instead of user_not_pay.
        AliPayTask.resultStatus = "9000";
        assertUnpaidBackOnTheDeviceScreen(pay(false), R.string.payment_error);
    }

    @Test
    public void anOrderLeftUnpaidIsClosedAfter30Minutes() throws Exception {
        final VideoCloudStorageOrder order = new VideoCloudStorageOrder(
                new CommodityInOrderInfo(new CommodityInfo("C", "1-7", "1-7", 1500, 1200), fragment.deviceId, 1));
        // On timeout the order closes itself, which is what makes it ineffective.
        order.setOnTimeOutListener(order::close);
        final AtomicBoolean generated = new AtomicBoolean();
        order.generate(EnumPaymentType.ALI_PAY.getOrderType(), new AbstractOrder.OrderGenerateCallback() {
            @Override
            public void onOrderGenerateSuccess() {
                generated.set(true);
            }

            @Override
            public void onOrderGenerateFailed(String errorMessage) {
            }
        });
        // The looper is idled until the generate callback sets the flag.
        idleUntil(generated::get);
        assertTrue(order.isOrderEffective());

        // The timeout runs on the main looper's clock, so after 29 minutes the order must still
        // stand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(order.isOrderEffective());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Idled further because closing may need more looper work after the 30th minute passes.
        idleUntil(() -> !order.isOrderEffective());
        assertFalse(order.isOrderEffective());
    }
}
