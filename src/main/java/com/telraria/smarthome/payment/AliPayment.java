/*
 * Pays an order through the Alipay channel. pay stores the order and the result listener, then
 * asks the order to generate itself with the alipay_app order type and this object as its
 * callback. On success, AliPayTask.pay runs with the order info, and the returned map is sent to
 * the Handler as message SDK_PAY_FLAG for AliPayHandlerCallback. A failed generation reports
 * GENERATE_ORDER_FAILED to the stored listener. checkPayment passes the current order's id and
 * type to APIPayment.checkPayResult.
 */
package com.telraria.smarthome.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.common.Log;

import java.util.Map;

import unnamed.AliPayHandlerCallback;
import unnamed.AliPayResultListener;
import unnamed.AliPayTask;

public class AliPayment implements IPayment, AbstractOrder.OrderGenerateCallback {
    public final String TAG = AliPayment.class.getSimpleName();
    public final String ORDER_TYPE = EnumPaymentType.ALI_PAY.getOrderType();

    private final int SDK_PAY_FLAG = 0;

    private final String RETURN_CODE_PAY_RESULT_SUCCESS = "9000";
    private final String RETURN_CODE_PAY_RESULT_HANDLING = "8000";
    private final String RETURN_CODE_PAY_RESULT_FAILED = "4000";
    private final String RETURN_CODE_REPEAT_REQUEST = "5000";
    private final String RETURN_CODE_PAY_CANCEL = "6001";
    private final String RETURN_CODE_NETWORK_CONNECTION_ERROR = "6002";
    private final String RETURN_CODE_PAY_RESULT_UNKNOW = "6003";

    /**
     * A Handler built this way binds to the looper of the thread that constructs the AliPayment,
     * so construction needs a thread with a Looper.
     */
    private Handler mHandler = new Handler(new AliPayHandlerCallback(this));
    private Context mContext;
    private AbstractOrder order;
    public PayResult payResult;

    public AliPayment(Context context) {
        this.mContext = context;
    }

    /**
     * Requires an earlier pay call; without one, order is null and getOrderId throws.
     */
    public final void checkPayment() {
        APIPayment.checkPayResult(order.getOrderId(), ORDER_TYPE,
                new AliPayResultListener(this));
    }

    @Override
    public void cancelPay() {
        if (order != null) {
            order.close();
        }
    }

    @Override
    public void onOrderGenerateFailed(String errorMessage) {
        Log.d(TAG, errorMessage);
        payResult.onPayFailed(EnumPayFailedErrorCause.GENERATE_ORDER_FAILED);
    }

    @Override
    public void onOrderGenerateSuccess() {
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        AliPayTask alipay = new AliPayTask((Activity) mContext);
        Map<String, String> result = alipay.pay(order.getOrderInfo(), true);
        Log.d(TAG, result.toString());
        Message msg = Message.obtain();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        // Delivering the result map through the handler moves its processing onto the handler's
        // looper thread.
        mHandler.sendMessage(msg);
    }

    @Override
    public void pay(AbstractOrder order, PayResult result) {
        this.order = order;
        payResult = result;
        order.generate(ORDER_TYPE, this);
    }
}
