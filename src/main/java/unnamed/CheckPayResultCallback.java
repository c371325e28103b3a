/*
 * Maps the three AccessResultListener outcomes onto payResult. An access failure reports
 * PAYMENT_RESULT_QUERY_FAILED and a server error reports PAYMENT_ERROR. An ok answer reports
 * onPaySuccess with pay_amount, or PAYMENT_ERROR when that field can't be read. Each path reports
 * once, then posts FINISH_ACTIVITY so the entry activity closes.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.payment.EnumPayFailedErrorCause;
import com.telraria.smarthome.wxapi.WXPayEntryActivity;

/**
 * The server's answer on a WeChat order WeChat reported paid: only error_code 0 with pay_amount
 * is a payment; every outcome then closes the entry activity (what 0).
 */
public class CheckPayResultCallback extends AccessResultListener {
    public final WXPayEntryActivity activity;

    public CheckPayResultCallback(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccessFailed(String s) {
        // Passes -2 with the message to onFail. The toast appears only when showToast is set.
        onFail(-2, s);
        if (showToast) {
            AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
        }
        activity.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_RESULT_QUERY_FAILED);
        activity.handler.sendEmptyMessage(activity.FINISH_ACTIVITY);
    }

    @Override
    public void onResultError(int i, String s) {
        onFail(i, s);
        if (showToast) {
            AppContext.showToastOnOtherThread(R.string.access_server_api_data_error);
        }
        activity.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
        activity.handler.sendEmptyMessage(activity.FINISH_ACTIVITY);
    }

    @Override
    public void onResultOk(Object o) {
        super.onResultOk(o);
        try {
            // Assumes the result is a JsonObject. A missing or non-integer pay_amount throws
            // JsonException, which is reported as a failure, not a success.
            int amount = ((JsonObject) o).getInt("pay_amount");
            activity.payResult.onPaySuccess(amount);
        } catch (JsonException e) {
            e.printStackTrace();
            activity.payResult.onPayFailed(EnumPayFailedErrorCause.PAYMENT_ERROR);
        }
        // Runs after both branches, so the activity closes whether or not the amount was read.
        activity.handler.sendEmptyMessage(activity.FINISH_ACTIVITY);
    }
}
