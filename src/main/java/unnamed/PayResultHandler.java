/*
 * Handler callback for a payment result screen. On message code 0 it clears the stored payment
 * result and finishes the activity. It returns false in every case, so the Handler still passes
 * the message on to its own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.payment.WechatPaymentResultUtils;
import com.telraria.smarthome.wxapi.WXPayEntryActivity;

public class PayResultHandler implements Handler.Callback {

	public final WXPayEntryActivity activity;
	
	public PayResultHandler(WXPayEntryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			WechatPaymentResultUtils.instance.setPayResult(null);
			activity.finish();
		}
		return false;
	}

}
