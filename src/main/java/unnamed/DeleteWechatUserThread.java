/*
 * Sends one delete request for a device user on its own thread and reports the outcome to the
 * listener. The URL carries the URL-encoded device id, open id and key, and the key is masked
 * before logging. Error code zero calls onResultOk with the full JSON, and any other code passes
 * errmsg to onResultError. Fetch failures go to onAccessFailed, while API errors and bad JSON go
 * to onResultError with fixed text.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeleteWechatUserThread extends Thread {
    public final AccessAPI api;
    public final String devId;
    public final String openId;
    public final AccessAPI.AccessResultListener listener;

    public DeleteWechatUserThread(final AccessAPI accessAPI, final String devId, final String openId, final AccessAPI.AccessResultListener listener) {
        this.api = accessAPI;
        this.devId = devId;
        this.openId = openId;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject resultJson = null;
        try {
            // Kept in encoded form so the exact text can be masked in the log.
            final String key = encodeQueryValue(api.getKey());
            // Encoding stops an open id like a&b from splitting the query; it becomes a%26b.
            final String urlStr = new StringBuilder().append("http://")
                    .append(AppConfig.config_defaultManageServerURI).append("/wechat/api/device/user_delete?devId=")
                    .append(encodeQueryValue(devId)).append("&openId=").append(encodeQueryValue(openId))
                    .append("&key=").append(key)
                    .toString();
            // 日志中隐藏 key
            Log.d("AccessAPI", urlStr.replace("&key=" + key, "&key=***"));
            resultJson = api.getResultFromRestAPI(urlStr);

            // A missing errcode throws JsonException and ends in the invalid-response branch.
            if (resultJson.getInt("errcode") == 0) { // 返回成功

                listener.onResultOk(resultJson);

            } else {
                listener.onResultError(resultJson.getString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            listener.onAccessFailed("deleteWechatUser, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            listener.onResultError("deleteWechatUser, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            listener.onResultError(new StringBuilder().append("deleteWechatUser")
                    .append(", invalid response").toString());
        }
    }

    /**
     * A null value becomes the text null; UTF-8 is required on every Java platform, so the catch
     * is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
