/*
 * Runs a payment fee check on its own thread: it fills APIPayment.CHECK_TOTAL_FEE_PATH with the
 * service, device and order ids and the access key, calls the REST API and reports the outcome to
 * the AccessResultListener. Calling start rather than run keeps the request off the caller's
 * thread.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class OrderFeeCheckThread extends Thread {
	public final String serviceId;



	public final String deviceId;
	public final String orderId;
	public final AccessResultListener resultListener;

	public OrderFeeCheckThread(String serviceId, String deviceId, String orderId, AccessResultListener accessResultListener) {
		this.serviceId = serviceId;
		this.deviceId = deviceId;
		this.orderId = orderId;
		this.resultListener = accessResultListener;
	}

	@Override
	public void run() {
		super.run();
		JsonObject resultJson = null;
		try {

			String key = AccessBase.getKey();

			// Placeholders are filled in the order service, device, order, key.
			String path = String.format(APIPayment.CHECK_TOTAL_FEE_PATH, serviceId, deviceId,orderId, key);
			resultJson = AccessBase.getResultFromRestAPI(path);
			int errorCode = resultJson.getInt("error_code");
			// error_code 0 means success; any other code is passed on with the server's errmsg.
			if (errorCode == 0) {
				this.resultListener.onResultOk(resultJson);
			} else {
				this.resultListener.onResultError(errorCode, resultJson.getString("errmsg"));
			}
		} catch (GetResultFromAPIFailedException e) {
			e.printStackTrace();
			this.resultListener.onAccessFailed("checkVideoCloudStorageOrderFee, access failed");
		} catch (GetResultFromAPIErrorException e) {
			e.printStackTrace();
			this.resultListener.onResultError(-1, "checkVideoCloudStorageOrderFee, access error");
		} catch (JsonException e) {
			e.printStackTrace();
			this.resultListener.onResultError(-1, "checkVideoCloudStorageOrderFee, " + resultJson.getValue("errmsg"));
		}
	}
}
