/*
 * Thread that fetches the shared client list for one device. It gets a key from AccessAPI, builds
 * the REST URL from the default manage server, deviceId and key, and stores the reply in
 * api.jsonSharedClientList.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class SharedClientListTask extends Thread {
    public final AccessAPI api;
    public final String deviceId;

    public SharedClientListTask(AccessAPI api, String deviceId) {
        this.api = api;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the deviceId object, so tasks holding the same String instance run one at a
        // time.
        synchronized (deviceId) {
            String key = "";
            // If no key is obtained the thread exits and jsonSharedClientList keeps its previous
            // value.
            try {
                key = api.getKey();
            } catch (GetResultFromAPIFailedException e) {
                return;
            } catch (GetResultFromAPIErrorException e) {
                return;
            }
            String add_device_url = "http://" + AppConfig.config_defaultManageServerURI + "/example-server-rest/api/app/shared_client_list?devId=" + this.deviceId + "&key=" + key;
            try {
                api.jsonSharedClientList = api.getResultFromRestAPI(add_device_url);
            } catch (GetResultFromAPIFailedException e) {
                // A failed fetch sets the field to null, which the log below prints as null.
                api.jsonSharedClientList = null;
                e.printStackTrace();
            }

            Log.d("AccessAPI", "get shared client list, json returned:" + String.valueOf(api.jsonSharedClientList));
        }
    }
}
