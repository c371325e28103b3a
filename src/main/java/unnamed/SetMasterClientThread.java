/*
 * Unlike the static SetMasterClientTask, it works through an AccessAPI instance for the key and
 * the request, and it loads the app config from api.mContext before building the URL. Its only
 * result is api.setMasterOk, and failures of any kind are dropped.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

/**
 * AccessAPI's twin of SetMasterClientTask: registers this client as the device's master client
 * and sets api.setMasterOk on error_code 0.
 */
public class SetMasterClientThread extends Thread {
    public final AccessAPI api;
    public final String deviceId;

    public SetMasterClientThread(AccessAPI api, String deviceId) {
        this.api = api;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the deviceId String instance, so it excludes only threads that synchronize on
        // that same object.
        synchronized (deviceId) {
            try {
                String key = api.getKey();
                // Called only for its effect, since the return value is dropped. It runs before
                // the static config_defaultManageServerURI and getClientId are read.
                AppConfig.getAppConfig(api.mContext);
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/set_master_client?devId="
                        + deviceId + "&clientId=" + AppConfig.getClientId() + "&key=" + key;
                JsonObject json = api.getResultFromRestAPI(url);
                Log.d("AccessAPI", "set master client, json returned:" + json.toString());
                if (json.getInt("error_code") != 0) {
                    // A null error_message gives "unknow error". The caught exception ends the
                    // method before setMasterOk is touched.
                    Object msg = json.opt("error_message");
                    throw new GetResultFromAPIErrorException(msg != null ? msg.toString() : "unknow error");
                }
                api.setMasterOk = true;
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException ignored) {
            }
        }
    }
}
