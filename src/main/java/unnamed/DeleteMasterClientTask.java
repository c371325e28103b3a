/*
 * Runs on its own thread: builds the delete_master_client REST URL from the device id, the client
 * id and the access key, calls it, and records the outcome in the static
 * APIMasterClient.deleteMasterClient for the caller to read afterwards. The body locks on the
 * devId String object, so tasks holding the same String instance run one at a time.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Removes the master client of a device on the manage server: APIMasterClient.deleteMasterClient
 * becomes 0 on success, 1 when the server refuses, and stays -1 when the server is not reached.
 */
public final class DeleteMasterClientTask extends Thread {
    public final String devId;
    public final String clientId;

    public DeleteMasterClientTask(String devId, String clientId) {
        this.devId = devId;
        this.clientId = clientId;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.devId) {
            try {
                // The key is fetched for each call and sent as a query parameter.
                String key = AccessBase.getKey();
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/delete_master_client?devId="
                        + this.devId + "&clientId=" + this.clientId + "&key=" + key;
                JsonObject result = AccessBase.getResultFromRestAPI(url);
                Log.d("MasterClientAPI", "delete master client, json returned:" + result.toString());
                // A nonzero error_code sets the flag to 1 before throwing, so the caller still
                // sees the refusal although the exception is caught below.
                if (result.getInt("error_code") != 0) {
                    Object error_message = result.opt("error_message");
                    APIMasterClient.deleteMasterClient = 1;
                    throw new GetResultFromAPIErrorException(error_message != null ? error_message.toString() : "unknow error");
                }
                // Reached only when error_code is 0; a failed request or unreadable JSON jumps to
                // the catch blocks, which leave the flag as it was.
                APIMasterClient.deleteMasterClient = 0;
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
