/*
 * Runs on its own thread to ask the management server's REST API for one device's cloud storage
 * state, and reports the outcome to an AccessAPI result listener. The request URL carries the
 * device id and the key taken from the API. An errcode of 0 hands the integer state to onResultOk,
 * and any other errcode passes errmsg to onResultError. Transport failures go to onAccessFailed.
 * API errors and JSON errors go to onResultError with a fixed prefix.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class CloudStorageStateQuery extends Thread {
    public final AccessAPI api;
    public final String deviceId;
    public final AccessAPI.AccessResultListener listener;

    public CloudStorageStateQuery(AccessAPI api, String deviceId, AccessAPI.AccessResultListener listener) {
        super();
        this.api = api;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject json = null;

        try {
            String key = api.getKey();
            String url = String.format("http://" + AppConfig.config_defaultManageServerURI + "/example-server-cs/api/oss/get?deviceId=%s&key=%s", deviceId, key);
            json = api.getResultFromRestAPI(url);
            // getInt throws JsonException when errcode or state is missing, and that exception
            // lands in the last catch.
            if (0 == json.getInt("errcode")) {
                listener.onResultOk(json.getInt("state"));
            } else {
                listener.onResultError(json.optString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            listener.onAccessFailed("getCloudStorageState, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            listener.onResultError("getCloudStorageState, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            listener.onResultError("getCloudStorageState, " + json.optString("errmsg"));
        }
    }
}
