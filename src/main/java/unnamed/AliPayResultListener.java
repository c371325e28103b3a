/*
 * Turns the outcome of a payment-result server query into a call on the payment's result callback.
 * Access failures and server error codes both report a failure cause, optionally after a toast. A
 * successful response reports the paid amount read from its "pay_amount" field.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.payment.AliPayment;
import com.telraria.smarthome.payment.EnumPayFailedErrorCause;

public class AliPayResultListener extends AccessResultListener {
	
	public final AliPayment payment;
	
	public AliPayResultListener(AliPayment payment) {
		super();
		
		this.payment = payment;
	}

	@Override
	public void onAccessFailed(String s) {
		// The access-failure callback carries no server code, so -2 is passed as the code.
		onFail(-2, s);
		if (showToast) {
			AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
		}
		// A failed request maps to PAYMENT_RESULT_QUERY_FAILED, while a server-side error code
		// maps to PAYMENT_ERROR below.
		payment.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_RESULT_QUERY_FAILED);
	}

	@Override
	public void onResultError(int i, String s) {
		onFail(i, s);
		if (showToast) {
			AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
		}
		payment.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
	}

	@Override
	public void onResultOk(Object o) {
		super.onResultOk(o);
		try {
			// The response object is cast to JsonObject, and a missing or non-integer "pay_amount"
			// lands in the catch.
			int amount = ((JsonObject)o).getInt("pay_amount");
			payment.payResult.onPaySuccess(amount);
		} catch (JsonException e) {
			e.printStackTrace();
			// An unreadable amount counts as a payment error, not a success.
			payment.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
		}
	}

}
