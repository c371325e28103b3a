/*
 * Queries a payment-result REST path on its own thread and reports the outcome through an
 * AccessResultListener. The path is formatted from the merchant id, the order id and the key from
 * AccessBase, then fetched. An error_code of 0 goes to onResultOk and any other code to
 * onResultError; each caught access or JSON exception maps to onAccessFailed or to
 * onResultError(-1, ...). Every callback runs on the thread executing run(), so listeners that
 * touch the UI must hand the work off themselves.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.common.Log;

/**
 * 检查支付结果的线程
 * 
 */
public final class CheckPayResultThread extends Thread {

    public final String merchantId;
    public final String orderId;
    public final AccessResultListener listener;

    public CheckPayResultThread(final String merchantId, final String orderId, final AccessResultListener listener) {
        super();

        this.merchantId = merchantId;
        this.orderId = orderId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The thread was built with no Runnable target, so Thread.run does nothing here and the
        // work below is all that runs.
        super.run();

        JsonObject result = null;

        try {
            final String key = AccessBase.getKey();
            final String checkPayResultPath = String.format(APIPayment.CHECK_PAY_RESULT_PATH, this.merchantId,
                    this.orderId, key);
            // the key is masked in the log
            Log.d("APIPayment", "checkPayResultPath:" + String.format(APIPayment.CHECK_PAY_RESULT_PATH,
                    this.merchantId, this.orderId, "***"));

            result = AccessBase.getResultFromRestAPI(checkPayResultPath);

            Log.d("APIPayment", result.toString());

            // getInt throws JsonException when error_code is missing, which lands in the last
            // catch below instead of reaching either listener branch.
            final int errorCode = result.getInt("error_code");
            if (errorCode == 0) {
                this.listener.onResultOk(result);
            } else {
                final String errmsg = result.getString("err_message");
                this.listener.onResultError(errorCode, errmsg);
            }

        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            // A failed request is reported through onAccessFailed, apart from the -1 error code
            // used both for an erroneous response and for unreadable JSON.
            this.listener.onAccessFailed("checkPayResult, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            this.listener.onResultError(-1, "checkPayResult, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            this.listener.onResultError(-1, "checkPayResult, " + result.optString("errmsg"));
        }

    }

}
