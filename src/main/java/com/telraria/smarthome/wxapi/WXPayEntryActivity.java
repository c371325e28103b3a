/*
 * Handles WeChat payment callbacks. On creation and on each new intent it reads the order id from
 * the "_wxapi_payresp_extdata" extra, builds the API object and passes the intent to it, with this
 * activity as listener for onResp. onResp reports to the PayResult held by
 * WechatPaymentResultUtils. A cancel, a failure or an unknown code reports a failure cause and
 * sends FINISH_ACTIVITY through a handler backed by PayResultHandler. A success with an order id
 * is confirmed through APIPayment.checkPayResult, using a CheckPayResultCallback bound to this
 * activity.
 */
package com.telraria.smarthome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.payment.EnumPayFailedErrorCause;
import com.telraria.smarthome.payment.EnumPaymentType;
import com.telraria.smarthome.payment.IPayment;
import com.telraria.smarthome.payment.WechatPaymentResultUtils;

import unnamed.WxApiImpl;
import unnamed.ByteUtil;
import unnamed.PayResultHandler;
import unnamed.CheckPayResultCallback;
import unnamed.RequestMessage;
import unnamed.BaseResp;
import unnamed.IWxApi;
import unnamed.MessageListener;

/**
 * 微信支付回调界面
 */
public class WXPayEntryActivity extends Activity implements MessageListener{

    public IWxApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = ByteUtil.createWxApi(WXPayEntryActivity.this, "YOUR_WECHAT_APP_ID");
        // Created only here; onNewIntent reuses it, and every failure path in onResp sends its
        // message through it.
        handler = new Handler(new PayResultHandler(this));
        Bundle bundle = getIntent().getExtras();
        // Read before handleIntent so that onResp sees this intent's order id; a missing extra
        // leaves orderId null.
        orderId = bundle.getString("_wxapi_payresp_extdata");
        ((WxApiImpl) api).handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the response arrives in the new intent; getIntent() below must return it
        setIntent(intent);
        // Replaces the previous order id so the next response is checked against the order in this
        // intent.
        orderId = intent.getStringExtra("_wxapi_payresp_extdata");
        api = ByteUtil.createWxApi(WXPayEntryActivity.this, "YOUR_WECHAT_APP_ID");
        ((WxApiImpl) api).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(RequestMessage req) {}

    public final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * Message code sent to the handler on each failure path; the success path with an order id
     * sends nothing here.
     */
    public final int FINISH_ACTIVITY = 0;
    public IPayment.PayResult payResult;
    public Handler handler;
    public String orderId;
    /**
     * Values of resp.errCode matched by the switch in onResp; any other value reaches the default
     * branch.
     */
    public final int WECHAT_PAY_SUCCESS = 0;
    public final int WECHAT_PAY_FAILED = -1;
    public final int WECHAT_NOT_PAY = -2;

    @Override
    public void onResp(BaseResp resp) {

        // Read again on each response, so failures go to whatever PayResult the shared instance
        // holds at that moment.
        payResult = WechatPaymentResultUtils.instance.getPayResult();
        switch (resp.errCode) {
            case WECHAT_NOT_PAY:
                payResult.onPayFailed(EnumPayFailedErrorCause.USER_NOT_PAY);
                handler.sendEmptyMessage(FINISH_ACTIVITY);
                break;
            case WECHAT_PAY_FAILED:
                payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
                handler.sendEmptyMessage(FINISH_ACTIVITY);
                break;
            case WECHAT_PAY_SUCCESS:
                // A WeChat success is not reported as is; the order is checked first. Example:
                // errCode 0 with an order id calls checkPayResult with the WeChat order type,
                // while errCode 0 without the extra reports PAYMENT_ERROR and closes the activity.
                if(orderId != null) {
                    APIPayment.checkPayResult(orderId, EnumPaymentType.WECHAT.getOrderType(), new CheckPayResultCallback(this));
                }else {
                    payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
                    handler.sendEmptyMessage(FINISH_ACTIVITY);
                }
                break;
            // Any other error code is reported as a payment error and closes the activity.
            default:
                payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
                handler.sendEmptyMessage(FINISH_ACTIVITY);
                break;
        }
    }
}
