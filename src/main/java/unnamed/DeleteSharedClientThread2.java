/*
 * Runs on its own thread to ask the management server to remove a shared client from a device. It
 * fetches an access key, builds a GET URL from the encoded device id, client id and key, and calls
 * the REST API. The shared status APIMasterClient.deleteSharedClient becomes 0 when error_code is
 * 0 and 1 for any other code. Key, network and JSON failures end the thread silently and leave
 * that status unchanged.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Deletes a shared client of a device.
 */
public final class DeleteSharedClientThread2 extends Thread {

	public final String devId;

	public final String clientId;

	public DeleteSharedClientThread2(String devId, String clientId) {
		super();
		this.devId = devId;
		this.clientId = clientId;
	}

	@Override
	public void run() {
		super.run();
		// Threads locking on the same devId object run one at a time.
		synchronized (devId) {

			String key;
			try {
				// If the key cannot be fetched, the thread ends before any request is made.
				key = AccessBase.getKey();
			} catch (GetResultFromAPIFailedException e) {
				return;
			} catch (GetResultFromAPIErrorException e) {
				return;
			}
			String deleteSharedClientURL = "http://" + AppConfig.config_defaultManageServerURI
					+ "/example-server-rest/api/app/delete_shared_client?" + "devId=" + encodeParam(devId) + "&clientId="
					+ encodeParam(clientId) + "&key=" + encodeParam(key);
			JsonObject json;
			try {
				json = AccessBase.getResultFromRestAPI(deleteSharedClientURL);
				Log.d("MasterClientAPI", "delete shared client, json returned:" + json.toString());
				if (json.getInt("error_code") == 0) {
					APIMasterClient.deleteSharedClient = 0;
					return;
				}
				// Falls back to a fixed text when the response has no error_message.
				Object error_message_object = json.opt("error_message");
				String error_message = "unknow error";
				if (error_message_object != null) {
					error_message = error_message_object.toString();
				}
				APIMasterClient.deleteSharedClient = 1;
				// This exception is caught by the handler a few lines below, so the thread simply
				// returns and the message is not passed on.
				throw new GetResultFromAPIErrorException(error_message);
			} catch (GetResultFromAPIFailedException e) {
				return;
			} catch (GetResultFromAPIErrorException e) {
				return;
			} catch (JsonException e) {
				return;
			}
		}
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before URL encoding.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this exception is not expected in practice.
			throw new IllegalStateException(e);
		}
	}
}
