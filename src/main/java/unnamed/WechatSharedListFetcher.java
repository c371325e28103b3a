/*
 * Worker thread that fetches the WeChat users shared on one device from the manage server and
 * reports to an AccessResultListener. run builds a URI from the device id and a freshly obtained
 * key, then reads errcode from the JSON result. It calls onResultOk when errcode is 0 and
 * onResultError with the server's errmsg otherwise. Transport failures go to onAccessFailed; API
 * errors and JSON errors go to onResultError with code -1.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;

public final class WechatSharedListFetcher extends Thread{

    public final String devId;
    public final AccessResultListener listener;

    public WechatSharedListFetcher(
        String devId,
        AccessResultListener listener
    ) {
        super();
        this.devId = devId;
        this.listener = listener;
    }
    @Override
    public void run() {
        super.run();
        JsonObject result = null;
        try {
            String key = AccessBase.getKey();
            // Plain http to the configured manage server host, with the device id and key as query
            // parameters.
            String uri = "http://" + AppConfig.config_defaultManageServerURI + "/wechat/api/device/users_info?devId=" + this.devId + "&key=" + key;
            result = AccessBase.getResultFromRestAPI(uri);
            // A missing or non-integer errcode throws JsonException, handled by the last catch.
            int errcode = result.getInt("errcode");
            if (errcode == 0) {
                this.listener.onResultOk(result);
            } else {
                this.listener.onResultError(
                    errcode,
                    result.optString("errmsg")
                );
            }
        } catch (GetResultFromAPIFailedException err) {
            err.printStackTrace();
            listener.onAccessFailed("getWechatSharedList, access failed");
        } catch (GetResultFromAPIErrorException err) {
            err.printStackTrace();
            listener.onResultError(-1, "getWechatSharedList, access error");
        } catch (JsonException err) {
            err.printStackTrace();
            // The message is the method name followed directly by the server's errmsg, with no
            // separator.
            listener.onResultError(
                -1,
                new StringBuilder("getWechatSharedList")
                    .append(
                        result.optString("errmsg")
                    )
                    .toString()
            );
        }
    }
}
