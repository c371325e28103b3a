package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.payment.AliPayment;
import com.telraria.smarthome.payment.EnumPayFailedErrorCause;

import java.util.Map;

/**
 * Handles the Alipay SDK's answer (what 0, obj = the result map): "9000" asks the server whether
 * the order is paid, "6001" means the user did not pay, anything else is a payment error.
 */
public class AliPayHandlerCallback implements Handler.Callback {
    public final AliPayment payment;

    public AliPayHandlerCallback(AliPayment payment) {
        this.payment = payment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 0) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) msg.obj;
        String resultStatus = result == null ? null : result.get("resultStatus");
        if ("9000".equals(resultStatus)) {
            payment.checkPayment();
        } else if ("6001".equals(resultStatus)) {
            payment.payResult.onPayFailed(EnumPayFailedErrorCause.USER_NOT_PAY);
        } else {
            payment.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
        }
        return true;
    }
}
