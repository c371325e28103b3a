/*
 * Calls the users_info endpoint for devId, with the key from api, on a new thread and routes the
 * outcome to listener. It calls onResultOk when errcode is 0; onResultError for a nonzero errcode,
 * an API error or unreadable JSON; and onAccessFailed when the request itself fails.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

/**
 * AccessAPI's twin of WechatSharedListFetcher: fetches the WeChat users of a device and reports
 * through listener on this thread.
 */
public class WechatSharedListTask extends Thread {
    public final AccessAPI api;
    public final String devId;
    public final AccessAPI.AccessResultListener listener;

    public WechatSharedListTask(AccessAPI api, String devId, AccessAPI.AccessResultListener listener) {
        this.api = api;
        this.devId = devId;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject result = null;
        try {
            String key = api.getKey();
            String url = "http://" + AppConfig.config_defaultManageServerURI + "/wechat/api/device/users_info?devId=" + devId + "&key=" + key;
            result = api.getResultFromRestAPI(url);
            // This endpoint reports through errcode and errmsg, not through the error_code and
            // error_message fields the report calls read.
            if (result.getInt("errcode") == 0) {
                listener.onResultOk(result);
            } else {
                listener.onResultError(result.optString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            listener.onAccessFailed("getWechatSharedList, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            listener.onResultError("getWechatSharedList, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            // This path is reached when errcode is absent or not an int; the message is the bare
            // method name followed directly by errmsg, with no separator.
            listener.onResultError("getWechatSharedList" + result.optString("errmsg"));
        }
    }
}
