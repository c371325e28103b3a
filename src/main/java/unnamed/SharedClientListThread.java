/*
 * Background thread that fetches the shared client list for one device and stores the raw result
 * in the static APIMasterClient.jsonSharedClientList. It first gets a key from AccessBase, then
 * builds the REST URL from the configured manage server address, the device id and that key. If
 * the key cannot be obtained the thread ends and the stored list is left as it was; a failed
 * request sets it to null.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * This class used to get shared client list
 * for one master client by device id
 */
public final class SharedClientListThread extends Thread{
    public final String deviceId;
    public SharedClientListThread(String deviceId) {
        this.deviceId = deviceId;
    }
    @Override
    public void run() {
        super.run();
        // Locking on the deviceId object serializes only threads given the same String instance;
        // equal but distinct strings do not block each other.
        synchronized (deviceId){
            String key = null;
            try {
                key = AccessBase.getKey();

            } catch (GetResultFromAPIFailedException e) {
                return;
            } catch (GetResultFromAPIErrorException e) {
                return;
            }
            String url = "http://"+AppConfig.config_defaultManageServerURI+"/sample-server-rest/api/app/shared_client_list?devId="+deviceId+"&key="+key;
            try {
                APIMasterClient.jsonSharedClientList = AccessBase.getResultFromRestAPI(url);
            } catch (GetResultFromAPIFailedException e) {
                APIMasterClient.jsonSharedClientList = null;
                e.printStackTrace();
            }
            // String.valueOf makes a null result appear as "null" in the log.
            Log.d("MasterClientAPI","get shared client list, json returned:"+String.valueOf(APIMasterClient.jsonSharedClientList));
        }
    }
}
