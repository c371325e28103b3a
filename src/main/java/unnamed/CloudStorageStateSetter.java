/*
 * Sends a device's cloud-storage flag to the manage server as a form post and reports the outcome
 * to an AccessAPI listener. The device id and a freshly fetched key go in the query string and the
 * flag goes in the body. errcode decides between success and error.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

/**
 * AccessAPI's twin of CloudStorageSetterThread: posts flag=state (oss/set) and reports through
 * listener on this thread; a non-zero errcode goes to onResultError with the server's errmsg.
 */
public class CloudStorageStateSetter extends Thread {
    public final AccessAPI api;
    public final String deviceId;
    public final int state;
    public final AccessAPI.AccessResultListener listener;

    public CloudStorageStateSetter(AccessAPI api, String deviceId, int state, AccessAPI.AccessResultListener listener) {
        this.api = api;
        this.deviceId = deviceId;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        JsonObject json = null;
        try {
            String key = api.getKey();
            String url = String.format("http://" + AppConfig.config_defaultManageServerURI + "/example-server-cs/api/oss/set?deviceId=%s&key=%s", deviceId, key);
            // The body is a single form field: state 3, for example, gives "flag=3".
            json = api.postResultFromRestAPI(url, ("flag=" + state).getBytes(), "application/x-www-form-urlencoded", "UTF-8");
            if (json.getInt("errcode") == 0) {
                // Success carries no payload, so callers learn only that the server accepted the
                // flag.
                listener.onResultOk(null);
            } else {
                listener.onResultError(json.optString("errmsg"));
            }
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            // Network failures go to onAccessFailed, while server and parse errors go to
            // onResultError, which here takes only a message.
            listener.onAccessFailed("cloudStorageSetting, access failed");
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            listener.onResultError("cloudStorageSetting, access error");
        } catch (JsonException e) {
            e.printStackTrace();
            listener.onResultError("cloudStorageSetting, " + json.optString("errmsg"));
        }
    }
}
