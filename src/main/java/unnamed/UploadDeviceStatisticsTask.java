/*
 * Sends the statistics string as the JSON body of a POST to the devicestatistics report URL, keyed
 * by devId and AccessBase.getKey, on its own thread. It writes the result code to the static
 * APIAlarming.uploadDeviceStatistics. Holding devId's monitor during the request makes tasks that
 * share that String instance run in turn.
 */
package unnamed;

import com.telraria.smarthome.accessApi.APIAlarming;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

/**
 * Posts a device's statistics JSON (the callers pass it as the second argument) to the manage
 * server: APIAlarming.uploadDeviceStatistics becomes 0 on success, 1 when the server refuses, and
 * stays -1 when the server is not reached.
 */
public final class UploadDeviceStatisticsTask extends Thread {
    public final String devId;
    public final String statistics;

    public UploadDeviceStatisticsTask(String devId, String statistics) {
        this.devId = devId;
        this.statistics = statistics;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.devId) {
            try {
                String key = AccessBase.getKey();
                String url = "http://" + AppConfig.config_defaultManageServerURI + "/telraria-server-rest/api/devicestatistics/report?devId="
                        + this.devId + "&key=" + key;
                // Unlike the data traffic report, the payload travels in the request body rather
                // than in the query string.
                JsonObject json = AccessBase.postJsonResultFromRestAPI(url, this.statistics);
                Log.d("APIUploadDataTraffic", "upload device statistics, json returned:" + json.toString());
                if (json.getInt("error_code") != 0) {
                    Object msg = json.opt("error_message");
                    // Set before throwing because all three catch blocks are empty; transport or
                    // JSON failures reach neither assignment.
                    APIAlarming.uploadDeviceStatistics = 1;
                    throw new GetResultFromAPIErrorException(msg != null ? msg.toString() : "unknow error");
                }
                APIAlarming.uploadDeviceStatistics = 0;
            } catch (GetResultFromAPIFailedException e) {
            } catch (GetResultFromAPIErrorException e) {
            } catch (JsonException e) {
            }
        }
    }
}
