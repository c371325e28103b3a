/*
 * Runs on its own thread to ask the manage server whether the broker id held for devId matches the
 * server's record, then publishes the answer in the static APIWorkServer.checkBrokerConsistency.
 * It first fetches a key, then calls the REST endpoint with devId, brokerId and that key. The
 * result is 0 when the server reports consistency, 1 when it reports a mismatch or omits the flag,
 * and -2 when the key, the call or the JSON fails.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIWorkServer;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * check the consistency of device's broker, and the broker in the manager server
 */
public final class CheckBrokerConsistencyThread extends Thread {

	public final String devId;
	public final int brokerId;
	public CheckBrokerConsistencyThread(String devId, int brokerId) {
		this.devId = devId;
		this.brokerId = brokerId;
	}
	@Override
	public void run() {
		super.run();
		// Threads lock on the same String object, so only those given the identical devId instance
		// run this check one at a time; an equal but distinct string does not block.
		synchronized (devId) {
            String key = null;
            try {
                key = AccessBase.getKey();
            } catch (GetResultFromAPIFailedException |GetResultFromAPIErrorException e2) {
                // Without a key no request is made; the thread ends with the failure code.
                APIWorkServer.checkBrokerConsistency = -2;
                return;
            }

            String url = "http://" + AppConfig.config_defaultManageServerURI
                    + "/telraria-server-rest/api/app/check_broker_consistency?devId=" + devId + "&brokerId=" + brokerId + "&key=" + key;
			
			JsonObject jSONObject;
			try {
				jSONObject = AccessBase.getResultFromRestAPI(url);
                Log.d("WorkServerAPI", "check broker consistency, json returned:" + jSONObject.toString());
				final int error_code = jSONObject.getInt("error_code");
                if(error_code!=0)
                {
                    // The code -2 marks a failed check, as in the catch below.
                    APIWorkServer.checkBrokerConsistency = -2;

                    // This exception is caught by the multi-catch just below, which sets the same
                    // code again and ends the thread quietly.
                    throw new GetResultFromAPIErrorException("error_code:"+ error_code);
                }
                else {
                    boolean consistency_flag = jSONObject.optBoolean("consistency_flag", false);
                    // The flag is inverted into the code: true gives 0, and false or a missing
                    // flag gives 1.
                    APIWorkServer.checkBrokerConsistency = (consistency_flag==false)?1:0;
                }
			} catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException e) {
				APIWorkServer.checkBrokerConsistency = -2;
            }


		}
		
	}
}
