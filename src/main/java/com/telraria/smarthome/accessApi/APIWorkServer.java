/*
 * Looks up which broker server a device should use and checks registration. checkBrokerConsistency
 * blocks on a worker thread and returns a shared static int reset to -1. getWorkServer and
 * queryRegister build REST URLs, fetch a JsonObject through getResultFromRestAPI and return it.
 */
package com.telraria.smarthome.accessApi;

import android.net.Uri;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.CheckBrokerConsistencyThread;

public class APIWorkServer extends AccessBase {
    public static final String TAG = "WorkServerAPI";

    public static int checkBrokerConsistency;

    public static int checkBrokerConsistency(final String deviceId, final int brokerId) {
        // -1 is returned if the field is not set while the task runs. This method is not
        // synchronized, and deviceId is the monitor for the final read.
        checkBrokerConsistency = -1;
        CheckBrokerConsistencyThread task = new CheckBrokerConsistencyThread(deviceId, brokerId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return checkBrokerConsistency;
        }
    }

    public static JsonObject getWorkServer(final String deviceId) throws GetResultFromAPIErrorException, GetResultFromAPIFailedException,
            JsonException {
        final String clientid = AppConfig.getClientId();   // clientId
        final String key = getKey();

        StringBuilder path = new StringBuilder();
        // Example: deviceId "cam 1" is sent as devId=cam%201, because Uri.encode percent-encodes
        // the space.
        path.append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/broker?")
                .append("devId=").append(Uri.encode(deviceId))
                .append("&clientId=").append(clientid)
                .append("&key=").append(key);

        JsonObject jsonObject = getResultFromRestAPI(path.toString());

        int error_code = jsonObject.getInt("error_code");
        Log.d(TAG, "[MQTT]get work server, json returned:" + jsonObject.toString());

        // 获取结果
        if (error_code == 0) {
            return jsonObject;
        } else {
            String errorMsg = jsonObject.get("error_message").toString();
            throw new GetResultFromAPIErrorException(errorMsg);
        }
    }

    public static JsonObject queryRegister(final String devId, final String apKey, final String m)
            throws GetResultFromAPIFailedException, GetResultFromAPIErrorException, JsonException {
        final String key = getKey();

        StringBuilder path = new StringBuilder();
        // devId is sent as userId and apKey as clientId; none of the three values is URL-encoded
        // here.
        path.append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/query_register?")
                .append("userId=").append(devId)
                .append("&clientId=").append(apKey)
                .append("&m=").append(m)
                .append("&key=").append(key);

        JsonObject jsonObject = getResultFromRestAPI(path.toString());
        // The code is read but not checked, so the response is returned whatever its error_code
        // and callers must inspect it.
        jsonObject.getInt("error_code");

        return jsonObject;
    }
}
