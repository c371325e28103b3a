/*
 * Builds the set_master_client request from the manage server address, device id, client id and
 * access key, and reads error_code from the JSON answer. The static setMasterOk flag is the only
 * result. Every failure is swallowed and leaves the flag as it was.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Registers this client as the master client of the device on the manage server; sets
 * APIMasterClient.setMasterOk when the server answers error_code 0.
 */
public final class SetMasterClientTask extends Thread {
    public final String devId;

    public SetMasterClientTask(String devId) {
        this.devId = devId;
    }

    @Override
    public void run() {
        super.run();
        // The lock is this String object itself, so only threads that synchronize on the same
        // instance wait for each other; an equal id held in a different String object does not.
        synchronized (this.devId) {
            try {
                String key = AccessBase.getKey();
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/set_master_client?devId="
                        + this.devId + "&clientId=" + AppConfig.getClientId() + "&key=" + key;
                JsonObject result = AccessBase.getResultFromRestAPI(url);
                Log.d("MasterClientAPI", "set master client, json returned:" + result.toString());
                if (result.getInt("error_code") != 0) {
                    // A missing error_message becomes "unknow error". The exception is caught just
                    // below, so the text is not used further.
                    Object error_message = result.opt("error_message");
                    throw new GetResultFromAPIErrorException(error_message != null ? error_message.toString() : "unknow error");
                }
                // This class only ever sets the flag to true and never clears it.
                APIMasterClient.setMasterOk = true;
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
