/*
 * Passes payment outcomes to a PayEnsurePopupView by sending messages to its handler. Failures
 * send what=0 with the failure cause's resource id in arg1. Successes send what=1 with the success
 * type in arg1.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.payment.EnumPayFailedErrorCause;
import com.telraria.smarthome.payment.IPayment;
import com.telraria.smarthome.payment.WechatPayment;
import com.telraria.smarthome.payment.WechatPaymentResultUtils;
import com.telraria.smarthome.ui.view.PayEnsurePopupView;

public class PaymentResultListener implements IPayment.PayResult {
    public final PayEnsurePopupView view;
    public final IPayment iPayment;

    public PaymentResultListener(PayEnsurePopupView view, IPayment iPayment) {
        this.view = view;
        this.iPayment = iPayment;
    }

    @Override
    public void onPayFailed(EnumPayFailedErrorCause error_cause) {
        // The payment is cancelled before the view is notified of the failure.
        iPayment.cancelPay();
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = error_cause.getCauseResId();
        view.mHandler.sendMessage(msg);
    }

    @Override
    public void onPaySuccess(int success_type) {
        // For WechatPayment instances only, the stored pay result in the shared
        // WechatPaymentResultUtils instance is cleared before success is reported.
        if (iPayment instanceof WechatPayment) {
            WechatPaymentResultUtils.instance.setPayResult(null);
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = success_type;
        view.mHandler.sendMessage(msg);
    }
}
