/*
 * Runs on its own thread to fetch one page of a client's cloud storage messages and reports the
 * outcome only through the supplied listener. The request URL carries the client id, the starting
 * position and page size, and a key read from the API object. The JSON reply's errcode chooses
 * between onResultOk and onResultError. API failures go to onAccessFailed, and API errors or
 * unreadable JSON go to onResultError.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

/**
 * get cloud storage message list task
 * 
 */
public class CloudMessageListTask extends Thread {
	public final AccessAPI api;
	public final String clientId;
	public final int current;
	public final int count;
	public final AccessAPI.AccessResultListener listener;

	public CloudMessageListTask(AccessAPI api, String clientId, int current,
							 int count, AccessAPI.AccessResultListener listener) {
		this.api = api;
		this.clientId = clientId;
		this.current = current;
		this.count = count;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		JsonObject resultObj = null;
		try {
			String key = api.getKey();
			String urlString = String
					.format("http://"+AppConfig.config_defaultManageServerURI+"/acme-server-cs/api/info?clientId=%s&current=%d&count=%d&key=%s",
							clientId, current, count, key);

			resultObj = api.getResultFromRestAPI(urlString);

			// An errcode of 0 means success; any other value is reported with the reply's errmsg
			// text.
			int errorCode = resultObj.getInt("errcode");
			if (errorCode == 0) {
				listener.onResultOk(resultObj);
			} else {
				listener.onResultError(resultObj.optString("errmsg"));
			}
		} catch (GetResultFromAPIFailedException eAPI) {
			eAPI.printStackTrace();
			listener
					.onAccessFailed("getCloudStorageMessageList, access failed");
		} catch (GetResultFromAPIErrorException eAPI) {
			eAPI.printStackTrace();
			listener.onResultError("getCloudStorageMessageList, access error");
		} catch (JsonException e) {
			e.printStackTrace();
			listener.onResultError(new StringBuilder(
					"getCloudStorageMessageList").append(
					resultObj.optString("errmsg")).toString());
		}
	}
}
