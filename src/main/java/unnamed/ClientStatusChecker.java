/*
 * Runs as its own thread to ask the manage server for the status of this client on one device, and
 * stores the answer in the shared AccessAPI. It first fetches a key. It then builds a
 * check_client_status REST URL from the device id, the configured client id and that key, and
 * copies device_client_status from the JSON reply into api.clientStatus. Any failure ends the run
 * quietly and leaves api.clientStatus as it was: fetching the key, the request, reading the JSON,
 * or a non-zero error_code.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class ClientStatusChecker extends Thread {
    public final AccessAPI api;
    public final String    devId;

    public ClientStatusChecker(AccessAPI api, String devId) {
        this.api = api;
        this.devId = devId;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the devId object itself, so checkers that share the same String instance run
        // one after another.
        synchronized (devId) {
            String key;
            try {
                key = api.getKey();
            } catch (GetResultFromAPIFailedException e1) {
                return;
            } catch (GetResultFromAPIErrorException e1) {
                return;
            }
            AppConfig.getAppConfig(api.mContext);
            String clientId = AppConfig
                    .getClientId();
            String apiPath = "check_client_status?devId=" + devId + "&clientId="
                    + clientId + "&key=" + key;
            String requestURL = "http://" + AppConfig
                    .config_defaultManageServerURI + "/example-server-rest/api/app/" + apiPath;
            JsonObject apiResult;
            try {
                apiResult = api.getResultFromRestAPI(requestURL);
                Log.d("AccessAPI", "check client status, json returned:" + apiResult.toString());
                // A non-zero code is turned into an exception that the catch below swallows, so
                // only a zero code updates the status.
                if (apiResult.getInt("error_code") != 0) {
                    Object errorMessage1 = apiResult.get("error_message");
                    String errorMessage;
                    if(errorMessage1 != null){
                    	errorMessage = errorMessage1.toString();
                    }else{
                    	errorMessage = "unknow error";
                    }
                    throw new GetResultFromAPIErrorException(errorMessage);
                } else {
                    api.clientStatus = apiResult.getInt("device_client_status");
                }
            } catch (GetResultFromAPIFailedException | JsonException | GetResultFromAPIErrorException e) {
                return;
            }
        }
    }

}
