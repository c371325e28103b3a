/*
 * Background thread that asks the management server to delete a WeChat user for a device. It
 * builds the user_delete URL from the device id and open id and appends the access key. It fetches
 * and parses the JSON result, then reports exactly one outcome through the AccessResultListener.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

public final class WechatUserDeleteThread extends Thread {
	public final String deviceId;
	public final String openId;
	public final AccessResultListener listener;

	public WechatUserDeleteThread(String deviceId, String openId,
			AccessResultListener listener) {
		this.deviceId = deviceId;
		this.openId = openId;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();

		JsonObject jsonObject = null;

		try {
			String key = AccessBase.getKey();

			String baseUrl = "http://" + AppConfig.config_defaultManageServerURI
					+ "/wechat/api/device/user_delete?devId=" + deviceId
					+ "&openId=" + openId;
			String url = baseUrl + "&key=" + key;

			// the access key is left out of the log
			Log.d("APIWechat", baseUrl);

			jsonObject = AccessBase.getResultFromRestAPI(url);

			// errcode 0 is success; any other value is passed on with the server's errmsg.
			int errcode = jsonObject.getInt("errcode");

			if (errcode == 0)
				listener.onResultOk(jsonObject);
			else
				listener.onResultError(errcode, jsonObject.getString("errmsg"));
		} catch (GetResultFromAPIFailedException e) {
			e.printStackTrace();
			listener.onAccessFailed("deleteWechatUser, access failed");
		} catch (GetResultFromAPIErrorException e) {
			e.printStackTrace();
			listener.onResultError(-1, "deleteWechatUser, access error");
		} catch (JsonException e) {
			e.printStackTrace();
			listener.onResultError(-1,
					"deleteWechatUser"
							+ ", " + e.getMessage());
		}
	}
}
