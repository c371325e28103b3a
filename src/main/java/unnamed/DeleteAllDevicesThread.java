/*
 * Asks the management REST server, on its own thread, to delete every device of one client id, and
 * records the outcome in the static APIMasterClient.deleteAllDevice. A key from AccessBase.getKey
 * is fetched first and sent with the client id in the query string. The flag becomes 0 when
 * error_code is 0 and 1 when it is not. Failures to get the key, reach the API or read the JSON
 * leave the flag unchanged.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

public final class DeleteAllDevicesThread extends Thread {
    public final String clientId;

    public DeleteAllDevicesThread(String cliendId) {
        this.clientId = cliendId;
    }

    @Override
    public void run() {
        super.run();
        // The lock is the clientId String object itself, so only threads holding that same
        // instance run this body one at a time.
        synchronized (this.clientId) {
            String key;
            try {
                key = AccessBase.getKey();
            } catch (GetResultFromAPIFailedException e) {
                // Without a key no request is made and the flag is not touched.
                return;
            } catch (GetResultFromAPIErrorException e2) {
                return;
            }
            try {
                JsonObject jSONObject = AccessBase.getResultFromRestAPI("http://"+ AppConfig.config_defaultManageServerURI+"/example-server-rest/api/app/delete_all_device?clientId=" + this.clientId + "&key=" + key);
                Log.d("MasterClientAPI", "delete all device, json returned:" + jSONObject.toString());
                if (jSONObject.getInt("error_code") != 0) {
                    Object error_message = jSONObject.get("error_message");
                    String error_message_str = "unknow error";
                    if (error_message != null) {
                        error_message_str = error_message.toString();
                    }
                    APIMasterClient.deleteAllDevice = 1;
                    // Thrown only to leave the try; the catch below swallows it, so the outcome is
                    // visible only through the flag.
                    throw new GetResultFromAPIErrorException(error_message_str);
                }
                APIMasterClient.deleteAllDevice = 0;
            } catch (GetResultFromAPIFailedException e3) {
            } catch (GetResultFromAPIErrorException e3) {
            } catch (JsonException e3) {
            }
        }
    }
}
