package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Asks the manage server how this client stands to the device and leaves the answer's
 * device_client_status in APIMasterClient.clientStatus (0 master, 1 another phone configured the
 * device, 2 shared client, 3 removed by the master). It stays -1 when the server is not reached or
 * answers an error, and becomes -2 when the answer can't be read.
 */
public final class CheckClientStatusTask extends Thread {
    public final String devId;

    public CheckClientStatusTask(String devId) {
        this.devId = devId;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.devId) {
            try {
                String key = AccessBase.getKey();
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/check_client_status?devId="
                        + this.devId + "&clientId=" + AppConfig.getClientId() + "&key=" + key;
                JsonObject result = AccessBase.getResultFromRestAPI(url);
                Log.d("MasterClientAPI", "check client status, json returned:" + result.toString());
                if (result.getInt("error_code") != 0) {
                    Object error_message = result.opt("error_message");
                    throw new GetResultFromAPIErrorException(error_message != null ? error_message.toString() : "unknow error");
                }
                APIMasterClient.clientStatus = result.getInt("device_client_status");
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
                APIMasterClient.clientStatus = -2;
            }
        }
    }
}
