/*
 * Posts a JSON request to a cloud-storage endpoint on its own thread and reports the outcome to an
 * AccessResultListener. run builds the URL from AccessBase's key, sends requestJson, and turns the
 * response's errcode into onResultOk or onResultError. A failed access goes to onAccessFailed, and
 * API or JSON errors become onResultError with code -1.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;

public final class CloudStorageListThread extends Thread {
	public final String requestJson;
	public final AccessResultListener listener;

	public CloudStorageListThread(String requestJson, AccessResultListener listener) {
		this.requestJson = requestJson;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		JsonObject response = null;
		try {
			if (false) {
				throw (GetResultFromAPIErrorException) null;
			}
			String key = AccessBase.getKey();
			String url = String.format(
					APICloudStorage.DELETE_CLOUD_STORAGE_MESSAGE, key);
			response = AccessBase.postJsonResultFromRestAPI(url, this.requestJson);
			// An errcode of 0 means success; any other value is passed on with the response's
			// errmsg field.
			int errcode = response.getInt("errcode");
			if (errcode == 0) {
				this.listener.onResultOk(response);
				return;
			}
			this.listener.onResultError(errcode, response.optString("errmsg"));
			// Every handled path returns after exactly one listener callback.
			return;
		} catch (GetResultFromAPIFailedException e) {
			e.printStackTrace();
			this.listener
					.onAccessFailed("getCloudStorageMessageList, access failed");
			return;
		} catch (GetResultFromAPIErrorException e) {
			e.printStackTrace();
			this.listener.onResultError(-1,
					"getCloudStorageMessageList, access error");
			return;
		} catch (JsonException e) {
			e.printStackTrace();
			this.listener.onResultError(-1,
					"getCloudStorageMessageList" + response.optString("errmsg"));
		}
	}
}
