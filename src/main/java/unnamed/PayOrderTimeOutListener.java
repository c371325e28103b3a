package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.payment.IPayment;
import com.telraria.smarthome.ui.view.PayEnsurePopupView;

/** An order left unpaid past its time limit: the payment is cancelled and the popup closed. */
public class PayOrderTimeOutListener implements AppMonitor.OnTimeOutListener {
    public final PayEnsurePopupView view;
    public final IPayment payment;

    public PayOrderTimeOutListener(PayEnsurePopupView view, IPayment payment) {
        this.view = view;
        this.payment = payment;
    }

    @Override
    public void onTimeOut() {
        payment.cancelPay();
        if (view.popupView.isShowing()) {
            view.popupView.dismiss();
        }
    }
}
