/*
 * Turns a payment result message into a launch of the payment result screen with request code 128,
 * then closes the payment popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.ui.activity.PaymentResultActivity;
import com.telraria.smarthome.ui.view.PayEnsurePopupView;

public class PayResultHandler2 implements Handler.Callback{
	public final PayEnsurePopupView view;

	public PayResultHandler2(PayEnsurePopupView view){
		this.view = view;
	}
	@Override
	public boolean handleMessage(Message msg) {
		// A what of 0 means failure, with arg1 as a string resource id for the reason; 1 means
		// success, with arg1 as the fee actually paid.
		int errorCode = msg.what;
		Intent intent = new Intent(view.mContext,
				PaymentResultActivity.class);
		switch (errorCode) {
		case 0:
			//支付失败
			intent.putExtra("pay_result", false);
			intent.putExtra("reason_resource_id", msg.arg1);
			break;
		case 1:
			// 支付成功
			int actual_total_fee = msg.arg1;
			intent.putExtra("pay_result", true);
			intent.putExtra("pay_fee", actual_total_fee);
			intent.putExtra("turn_video_cloud_storage_on",
					view.bTurnVideoCloudStorageOn);
			break;
		// For any other code, the result screen still opens, but with no extras.
		default:
			break;
		}
		((Activity) view.mContext).startActivityForResult(
				intent, 128);
		// The popup is dismissed only after the result activity has been started.
		view.popupView.dismiss();
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}}
