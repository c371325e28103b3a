/*
 * Background thread that posts the given keys as a JSON array to the manage server's delete
 * endpoint and reports the outcome to the listener. It builds the body, fetches the API key,
 * posts, then checks "errcode": 0 passes the whole response to onResultOk, any other value passes
 * "errmsg" to onResultError. A failed request maps to onAccessFailed, and API or JSON errors map
 * to onResultError. All listener calls happen on this thread.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;

public class DeleteMessagesTask extends Thread {
	
	public final AccessAPI api;
	public final HashSet keys;
	public final AccessAPI.AccessResultListener listener;
	
	public DeleteMessagesTask(AccessAPI api, HashSet keys, AccessAPI.AccessResultListener listener) {
		this.api = api;
		this.keys = keys;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		
		JsonObject jsonObject = null;
		
		try {
			Iterator iter = keys.iterator();
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			// Each key is written by its string form plus a comma, unquoted. HashSet iteration
			// gives no set order, so {12, 34} can become "[12,34," or "[34,12,".
			while(iter.hasNext()) {
				sb.append((iter.next()) + ",");
			}
			// The trailing comma becomes "]", so "[12,34," gives "[12,34]". With no keys only "["
			// is present, so "]" is appended to give "[]".
			if (sb.length() > 1) {
				sb.replace(sb.length()-1, sb.length(), "]");
			} else {
				sb.append("]");
			}
			Log.e("AccessAPI", sb.toString());
			
			String key = api.getKey();
	
			// The API key from the line above goes into the key query parameter.
			final String url = String.format("http://"+ AppConfig.config_defaultManageServerURI+"/acmehome-server-cs/api/delete?key=%s", key);
			jsonObject = api.postResultFromRestAPI(url, sb.toString().getBytes("UTF-8"), "application/json", "UTF-8");
			// A response without "errcode" throws JsonException and is reported through the JSON
			// catch below.
			if (jsonObject.getInt("errcode") == 0) {
				listener.onResultOk(jsonObject);
			} else {
				listener.onResultError(jsonObject.getString("errmsg"));
			}
		} catch (GetResultFromAPIFailedException e) {
			e.printStackTrace();
			listener.onAccessFailed("getCloudStorageMessageList, access failed");
		} catch (GetResultFromAPIErrorException e) {
			e.printStackTrace();
			listener.onResultError("getCloudStorageMessageList, access error");
		} catch (JsonException e) {
			e.printStackTrace();
			listener.onResultError(StringHelper.newBuilder("getCloudStorageMessageList")
				.append(e.getMessage()).toString());
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run, and
			// it does not notify the listener.
			e.printStackTrace();
		}
	}
}
