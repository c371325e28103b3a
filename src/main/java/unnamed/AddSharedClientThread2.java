/*
 * Runs on a background thread to register this client as a shared client of one device on the
 * manage server, and records the outcome in the AccessAPI's addSharedClient field. It reads the
 * client id from AppConfig, gets a key from the AccessAPI and calls the add_shared_client REST
 * endpoint. The field becomes 0 when error_code is 0 and 1 for any other code. A failed key fetch,
 * a failed or erroring request, or malformed JSON ends the run quietly and leaves the field
 * unchanged. The body holds the deviceId string's monitor, so runs that share that same string
 * instance do not overlap.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

// Registers this client as a shared client of the device on the manage server
public class AddSharedClientThread2 extends Thread {
        public final AccessAPI accessApi;
        public final String deviceId;

        public AddSharedClientThread2(AccessAPI accessApi,String deviceId){
            this.accessApi = accessApi;
            this.deviceId = deviceId;
        }
        public void run() {
            super.run();
            synchronized (this.deviceId){
                String clientId;
                String encryptKey;
                // The returned config is discarded. The call runs before the static getClientId
                // and config_defaultManageServerURI reads.
                AppConfig.getAppConfig(this.accessApi.mContext);
                clientId = AppConfig.getClientId();
                try {

                    encryptKey = this.accessApi.getKey();
                } catch (GetResultFromAPIFailedException e) {
                    return;
                } catch (GetResultFromAPIErrorException e2) {
                    return;
                }
                // The device id, client id and key are appended to the query exactly as they are.
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/add_shared_client" + "?devId=" + this.deviceId
                        + "&clientId="
                        + clientId
                        + "&key="
                        + encryptKey;
                try {
                    JsonObject json = this.accessApi.getResultFromRestAPI(url);
                    Log.d("AccessAPI", "add shared client, json returned:" + json.toString());
                    int errnoCode = json.getInt("error_code");
                    if (errnoCode == 0) {
                        this.accessApi.addSharedClient = 0;
                        return;
                    }
                    Object objError = json.opt("error_message");
                    String errorStr = null;
                    if (objError != null) {
                        errorStr = objError.toString();
                    } else {
                        errorStr = "unknow error";
                    }
                    // The exception thrown next is caught by the GetResultFromAPIErrorException
                    // handler just below. The run therefore ends with addSharedClient at 1, and
                    // the error text is not used further.
                    this.accessApi.addSharedClient = 1;
                    throw new GetResultFromAPIErrorException(errorStr);
                } catch (GetResultFromAPIFailedException e3) {
                    return;
                } catch (GetResultFromAPIErrorException e4) {
                    return;
                } catch (JsonException e5) {
                    return;
                }

            }
        }

    }
