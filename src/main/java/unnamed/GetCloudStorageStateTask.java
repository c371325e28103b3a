/*
 * Runs on its own thread: fills the oss state path with the device id and the access key, calls
 * the REST API and reports through the listener. The listener methods are called on this worker
 * thread, not the main thread.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

/**
 * Fetches a device's cloud-storage state (oss/get) and reports it through listener on this
 * thread: errcode 0 hands the whole answer to onResultOk.
 */
public final class GetCloudStorageStateTask extends Thread {
	public final String deviceId;
	public final AccessResultListener listener;

	public GetCloudStorageStateTask(String deviceId, AccessResultListener listener) {
		this.deviceId = deviceId;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		JsonObject jsonObject = null;
		try {
			String key = AccessBase.getKey();
			// The device id and the key are put into the path in that order.
			jsonObject = AccessBase.getResultFromRestAPI(String.format(APICloudStorage.GET_CLOUD_STORAGE_STATE_PATH, this.deviceId, key));
			// getInt throws JsonException when errcode is missing or not a number, and that case
			// ends in onResultError with -1.
			int errcode = jsonObject.getInt("errcode");
			if (errcode == 0) {
				this.listener.onResultOk(jsonObject);
			} else {
				this.listener.onResultError(errcode, jsonObject.optString("errmsg"));
			}
		} catch (GetResultFromAPIFailedException e) {
			e.printStackTrace();
			// The request did not complete, so this is reported as an access failure rather than a
			// result error.
			this.listener.onAccessFailed("getCloudStorageState, access failed");
		} catch (GetResultFromAPIErrorException e) {
			e.printStackTrace();
			// The API error exception is reported as error code -1.
			this.listener.onResultError(-1, "getCloudStorageState, access error");
		} catch (JsonException e) {
			e.printStackTrace();
			// Appends the answer's errmsg, or an empty string when it has none.
			this.listener.onResultError(-1, "getCloudStorageState, " + jsonObject.optString("errmsg"));
		}
	}
}
