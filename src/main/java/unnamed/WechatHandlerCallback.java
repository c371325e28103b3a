package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.payment.EnumPayFailedErrorCause;
import com.telraria.smarthome.payment.WechatPayment;

/**
 * what 0 (CALL_APP_TO_PAY): hands the order to the WeChat app; a request that fails its checks
 * reports CALL_OTHER_APP_FAILED.
 */
public class WechatHandlerCallback implements Handler.Callback {
    public final WechatPayment payment;

    public WechatHandlerCallback(WechatPayment payment) {
        this.payment = payment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 0) {
            return false;
        }
        if (!payment.callWechatAppToPay()) {
            payment.payResult.onPayFailed(EnumPayFailedErrorCause.CALL_OTHER_APP_FAILED);
        }
        return true;
    }
}
