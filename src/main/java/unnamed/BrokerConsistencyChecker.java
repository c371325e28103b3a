/*
 * Runs on a separate thread to ask the management server whether a device's broker configuration
 * matches the server's. It reports the result only through api.checkBrokerConsistency: 0 when
 * consistent, 1 when not, and -2 when the key fetch, the request, a nonzero error_code or JSON
 * parsing fails. It fetches the key first because the REST call needs it as a query parameter.
 */
package unnamed;

import com.telraria.smarthome.app.AccessAPI;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

public class BrokerConsistencyChecker extends Thread {
    public final AccessAPI api;
    public final String deviceId;
    public final int brokerId;

    public BrokerConsistencyChecker(AccessAPI api, String deviceId, int brokerId) {
        this.api = api;
        this.deviceId = deviceId;
        this.brokerId = brokerId;
    }

    @Override
    public void run() {
        super.run();
        // Locks on the deviceId String object, so checkers given that same object run one after
        // another.
        synchronized(deviceId) {
            //获取key
            String key;
            try {
                key = api.getKey();
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException ignore) {
                api.checkBrokerConsistency=-2;
                return;
            }

            //检查配置服务器与设备端配置是否一致
            String uri = "http://"+ AppConfig.config_defaultManageServerURI+
                    "/telraria-server-rest/api/app/check_broker_consistency?devId="+deviceId+"&brokerId="+brokerId+"&key="+key;
            try {
                JsonObject printjson = api.getResultFromRestAPI(uri);
                Log.d("AccessAPI","check broker consistency, json returned:"+printjson.toString());
                int errorCode = printjson.getInt("error_code");
                if(errorCode!=0){
                    api.checkBrokerConsistency=-2;
                    // The catch below takes this exception and sets -2 again, so the status field
                    // is the only visible outcome.
                    throw new GetResultFromAPIErrorException("error_code:"+errorCode);
                }
                // A missing consistency_flag counts as false, which stores 1.
                boolean consistencyFlag = printjson.optBoolean("consistency_flag",false);
                api.checkBrokerConsistency=consistencyFlag?0:1;
            } catch (  GetResultFromAPIFailedException | GetResultFromAPIErrorException | JsonException ignore) {
                api.checkBrokerConsistency=-2;
            }
        }
    }
}
