/*
 * Asks the management server's REST API, on a background thread, to remove a shared client from a
 * device. The outcome goes into the API object's deleteSharedClient field: 0 on success, and 1
 * when the server returns a nonzero error_code. A key is fetched first and added to the query; if
 * that fetch fails, the thread ends without a request and the field is left untouched. Network and
 * JSON failures are caught and also leave the field unchanged.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class DeleteSharedClientThread extends Thread{
    public final String devId;
    public final String clientId;
    public final AccessAPI api;
    public DeleteSharedClientThread(AccessAPI api,String devId,String clientId) {
        super();
        this.api = api;
        this.devId = devId;
        this.clientId = clientId;
    }

    @Override
    public void run() {
        super.run();
        // Runs under the monitor of the devId object, so threads given the same String instance
        // take turns.
        synchronized(devId){
            String apiKey =null;
            try {
                apiKey = api.getKey();
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException e1) {
                return;
            }
            JsonObject jsonObj = null;
            String url;
            // devId, clientId and the key are concatenated into the query string as given, with no
            // URL encoding.
            url ="http://"+AppConfig.config_defaultManageServerURI+"/example-server-rest/api/app/delete_shared_client"
                    +"?devId="+devId
                    +"&clientId="+clientId
                    +"&key="+apiKey;
            try {
                jsonObj =api.getResultFromRestAPI(url);
                Log.d("AccessAPI", "delete shared client, json returned:"+jsonObj.toString());
                int errorCode = jsonObj.getInt("error_code");
                if(errorCode==0){
                    //delete shared client succeed
                    api.deleteSharedClient = 0;
                }else{
                    //delete shared client failed
                    Object error_message = jsonObj.get("error_message");
                    // Uses a fixed fallback text when error_message is null.
                    String message = (error_message!=null)?error_message.toString():"unknow error";
                    api.deleteSharedClient = 1;//delete shared client failed
                    // This exception is caught just below, so the message goes no further than
                    // this thread.
                    throw new GetResultFromAPIErrorException(message);
                }
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
