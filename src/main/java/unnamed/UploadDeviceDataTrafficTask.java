/*
 * Builds a GET report URL from the device id, the client id, the two size counts and the key from
 * AccessBase.getKey, sends it on a background thread, and records the outcome in the static
 * APIAlarming.uploadDeviceDataTraffic. The request runs while holding the monitor of the deviceId
 * string, so two of these threads given the same String instance run one after the other.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIAlarming;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Reports a device's data traffic (the twin of DataTrafficUploader): APIAlarming.uploadDeviceDataTraffic
 * becomes 0 on success, 1 when the server refuses, and stays -1 when the server is not reached.
 */
public final class UploadDeviceDataTrafficTask extends Thread {
    public final String deviceId;
    public final String clientId;
    public final int tag;
    public final int num;

    public UploadDeviceDataTrafficTask(String deviceId, String clientId, int tag, int num) {
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.tag = tag;
        this.num = num;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.deviceId) {
            try {
                String key = AccessBase.getKey();
                // tag is sent as p2pDataSize and num as mqttDataSize; for example, tag 1024 and
                // num 512 give &p2pDataSize=1024&mqttDataSize=512.
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/telraria-server-rest/api/devicedatatraffic/report?devId="
                        + this.deviceId + "&clientId=" + this.clientId + "&p2pDataSize=" + this.tag + "&mqttDataSize=" + this.num + "&key=" + key;
                JsonObject json = AccessBase.getResultFromRestAPI(url);
                Log.d("APIUploadDataTraffic", "upload device data traffic, json returned:" + json.toString());
                if (json.getInt("error_code") != 0) {
                    Object msg = json.opt("error_message");
                    // The flag is set before the throw because the catch below does nothing.
                    // Exceptions from the request or from JSON parsing skip both assignments and
                    // leave the flag untouched.
                    APIAlarming.uploadDeviceDataTraffic = 1;
                    throw new GetResultFromAPIErrorException(msg != null ? msg.toString() : "unknow error");
                }
                APIAlarming.uploadDeviceDataTraffic = 0;
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
