/*
 * Asks the manage server to close one order, identified by order id and type and signed with the
 * access key, then turns the reply or the failure into one call on listener. A zero error_code
 * means success. Any other code, and any failure to reach or read the server, becomes an error or
 * access-failed report.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

/**
 * Closes an unpaid order on the manage server; every outcome reaches listener on this thread.
 */
public final class CloseOrderThread extends Thread {
    public final String orderId;
    public final String orderType;
    public final AccessResultListener listener;

    public CloseOrderThread(String orderId, String orderType, AccessResultListener listener) {
        this.orderId = orderId;
        this.orderType = orderType;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject result = null;
        try {
            String key = AccessBase.getKey();
            // The key is fetched anew on each run. CLOSE_ORDER_PATH must take the order id, the
            // order type and the key as its three placeholders, in that order.
            result = AccessBase.getResultFromRestAPI(String.format(APIPayment.CLOSE_ORDER_PATH, this.orderId, this.orderType, key));
            int errorCode = result.getInt("error_code");
            if (errorCode == 0) {
                this.listener.onResultOk(result);
            } else {
                this.listener.onResultError(errorCode, result.optString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            this.listener.onAccessFailed("closeVideoCloudStorageOrder, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            // Errors raised on this side all report code -1, whether the request failed or the
            // reply could not be read.
            this.listener.onResultError(-1, "closeVideoCloudStorageOrder, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            this.listener.onResultError(-1, "closeVideoCloudStorageOrder, " + result.optString("errmsg"));
        }
    }
}
