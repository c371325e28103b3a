/*
 * Shows a payment outcome taken from the launching intent and hands it back to the caller. On
 * success it shows the paid fee. On failure it shows a reason string and a zero fee. Pressing the
 * button returns the outcome and the cloud-storage flag as the activity result, then finishes.
 */
package com.telraria.smarthome.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.DoubleUtils;
import com.telraria.smarthome.payment.EnumPayFailedErrorCause;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class PaymentResultActivity extends UnifyTextSizeActivity implements View.OnClickListener {
	public final String TAG = PaymentResultActivity.class.getSimpleName();

	public Context mContext;
	public TextView payResult;
	public TextView fee;
	public TextView ensureBtn;
	public boolean bPayResult;
	public boolean bTurnVideoCloudStorageOn;

	private void payFailed(int messageId) {
		// messageId is a string resource id, so an invalid id fails here at run time.
		payResult.setText(messageId);
		
        payResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circlex, 0, 0, 0);
        fee.setText(getString(R.string.order_fee_X, DoubleUtils.convertDoubleToStringInSpecificPrecision(0.0, 2)));
        
        
	}

	private void paySuccess(int fee_value) {
		payResult.setText(R.string.pay_success);
		
        payResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle, 0, 0, 0);
        // pay_fee is in hundredths of the unit. For example, 1999 becomes 19.99 and is formatted
        // with precision 2.
        fee.setText(getString(R.string.order_fee_X, DoubleUtils.convertDoubleToStringInSpecificPrecision(fee_value / 100d, 2)));
        
        ensureBtn.setText(R.string.ok);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result);

		mContext = this;
		payResult = (TextView) findViewById(R.id.payResult);
		fee = (TextView) findViewById(R.id.fee);
		ensureBtn = (TextView) findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);

		Intent intent = getIntent();
		bPayResult = intent.getBooleanExtra("pay_result", false);
		if (bPayResult) {
			// The default is the field's current value, which is false on first creation.
			bTurnVideoCloudStorageOn = intent.getBooleanExtra("turn_video_cloud_storage_on", bTurnVideoCloudStorageOn);
			paySuccess(intent.getIntExtra("pay_fee", 0));
		} else {
			// Without a reason extra, the generic payment-error message is shown.
			payFailed(intent.getIntExtra("reason_resource_id", EnumPayFailedErrorCause.PAYMENT_ERROR.getCauseResId()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:

			// The intent only carries the result extras back to the caller. Its DeviceFragment
			// class target is never started.
			Intent intent = new Intent(mContext, DeviceFragment.class);
			intent.setPackage("com.telraria.smarthome");
			intent.putExtra("pay_result", bPayResult);
			intent.putExtra("turn_video_cloud_storage_on", bTurnVideoCloudStorageOn);

			// RESULT_OK is returned for both success and failure, so the caller must read the
			// pay_result extra to tell them apart.
			setResult(RESULT_OK, intent);

			finish();
			break;
		default:
			break;
		}
	}

}
