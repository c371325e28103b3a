/*
 * Pays an order through the WeChat channel. The constructor creates the API object with
 * ByteUtil.createWxApi and registers the same app id string. pay stores the order and the result
 * listener, puts the listener into the WechatPaymentResultUtils singleton, and asks the order to
 * generate itself with the wechat_app type. On success, the order info is parsed as JSON into
 * seven request fields, and CALL_APP_TO_PAY is sent to a Handler driven by WechatHandlerCallback.
 * callWechatAppToPay builds a PayRequest from those fields, checks it, and sends it.
 */
package com.telraria.smarthome.payment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import unnamed.ByteUtil;
import unnamed.IWechatApi;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.PayRequest;
import unnamed.WechatApiImpl;
import unnamed.WechatHandlerCallback;

public class WechatPayment implements IPayment, AbstractOrder.OrderGenerateCallback {
    public final String TAG = WechatPayment.class.getSimpleName();
    public final String ORDER_TYPE = EnumPaymentType.WECHAT.getOrderType();
    private final int CALL_APP_TO_PAY = 0;
    /**
     * Bound to the looper of the constructing thread, so construction needs a thread with a
     * Looper.
     */
    private Handler mHandler = new Handler(new WechatHandlerCallback(this));
    private IWechatApi api;
    private AbstractOrder order;
    public IPayment.PayResult payResult;

    /**
     * These seven fields stay null until onOrderGenerateSuccess parses them from the order info.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packageValue;
    private String sign;

    public WechatPayment(Context context) {
        api = ByteUtil.createWxApi(context, "YOUR_WECHAT_APP_ID", true);
        ((WechatApiImpl) api).registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns true only when every check passes and the request has been sent. Otherwise it logs
     * the first failing check and returns false.
     */
    public final boolean callWechatAppToPay() {
        PayRequest request = new PayRequest();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        request.extData = order.getOrderId();
        // 校验支付请求参数
        String error = null;
        // The checks run in a fixed order and only the first failure is reported. For example, if
        // both appId and sign are empty, only the appId error is logged.
        if (request.appId == null || request.appId.length() == 0) {
            error = "checkArgs fail, invalid appId";
        } else if (request.partnerId == null || request.partnerId.length() == 0) {
            error = "checkArgs fail, invalid partnerId";
        } else if (request.prepayId == null || request.prepayId.length() == 0) {
            error = "checkArgs fail, invalid prepayId";
        } else if (request.nonceStr == null || request.nonceStr.length() == 0) {
            error = "checkArgs fail, invalid nonceStr";
        } else if (request.timeStamp == null || request.timeStamp.length() == 0) {
            error = "checkArgs fail, invalid timeStamp";
        } else if (request.packageValue == null || request.packageValue.length() == 0) {
            error = "checkArgs fail, invalid packageValue";
        } else if (request.sign == null || request.sign.length() == 0) {
            error = "checkArgs fail, invalid sign";
        } else if (request.extData != null && request.extData.length() > 1024) {
            error = "checkArgs fail, extData length too long";
        }
        if (error == null) {
            ((WechatApiImpl) api).sendReq(request);
            ((WechatApiImpl) api).flush();
            return true;
        } else {
            Log.e("MicroMsg.PaySdk.PayReq", error);
            return false;
        }
    }

    @Override
    public void cancelPay() {
        if (order != null) {
            order.close();
        }
    }

    @Override
    public void onOrderGenerateFailed(String errorMessage) {
        com.telraria.smarthome.common.Log.d(TAG, errorMessage);
        payResult.onPayFailed(EnumPayFailedErrorCause.GENERATE_ORDER_FAILED);
    }

    @Override
    public void onOrderGenerateSuccess() {
        JsonObject json;
        try {
            // A JsonException from parsing or from any field lookup reports GENERATE_ORDER_FAILED.
            // In that case the handler message is not sent, because it comes only after all seven
            // fields have been read.
            json = new JsonObject(order.getOrderInfo());
            appId = json.get("appid").toString();
            partnerId = json.get("partnerid").toString();
            prepayId = json.get("prepayid").toString();
            nonceStr = json.get("noncestr").toString();
            timeStamp = json.get("timestamp").toString();
            packageValue = json.get("package").toString();
            sign = json.get("sign").toString();
            mHandler.sendEmptyMessage(CALL_APP_TO_PAY);
        } catch (JsonException e) {
            e.printStackTrace();
            payResult.onPayFailed(EnumPayFailedErrorCause.GENERATE_ORDER_FAILED);
        }
    }

    @Override
    public void pay(AbstractOrder order, IPayment.PayResult result) {
        this.order = order;
        payResult = result;
        WechatPaymentResultUtils instance = WechatPaymentResultUtils.getInstance();
        if (instance.getPayResult() != null) {
            com.telraria.smarthome.common.Log.d(TAG, "the previous order payResult is not cleared");
        }
        instance.setPayResult(result);
        // Generation starts only after the shared listener has been stored.
        order.generate(ORDER_TYPE, this);
    }
}
