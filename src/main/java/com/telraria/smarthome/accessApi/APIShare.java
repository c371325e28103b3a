/*
 * Synchronous share-feature calls to the REST server: read share statistics, add to them and fetch
 * share content. Each method builds a query URL ending in the access key, gets a JsonObject
 * through getResultFromRestAPI, logs it and checks error_code. An accepted code returns the whole
 * response. Any other code throws GetResultFromAPIErrorException carrying the server's
 * error_message.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import unnamed.JsonException;
import unnamed.JsonObject;

public class APIShare extends AccessBase {

    public static final String TAG = "APIShare";

    public static JsonObject getShareStatistics(int shareNumber, String devId)
            throws GetResultFromAPIErrorException, GetResultFromAPIFailedException,
            JsonException {
        // Example: shareNumber 3 and devId "D1" give
        // .../get_share_statistics?shareNumber=3&devId=D1&key= followed by this key.
        String key = getKey();
        StringBuilder path = new StringBuilder();
        path.append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/get_share_statistics?")
                .append("shareNumber=").append(shareNumber)
                .append("&devId=").append(devId)
                .append("&key=").append(key);

        JsonObject jsonObject = getResultFromRestAPI(path.toString());
        int error_code = jsonObject.getInt("error_code");
        Log.d(TAG, "get share statistics, json returned:" + jsonObject.toString());

        // 获取结果
        if (error_code == 0 || error_code == 4) {
            return jsonObject;
        } else {
            String errorMsg = jsonObject.get("error_message").toString();
            throw new GetResultFromAPIErrorException(errorMsg);
        }
    }

    public static JsonObject addShareStatistics(int shareNumber, String devId)
            throws GetResultFromAPIErrorException, GetResultFromAPIFailedException,
            JsonException {
        String key = getKey();
        StringBuilder path = new StringBuilder();
        path.append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/add_share_statistics?")
                .append("shareNumber=").append(shareNumber)
                .append("&devId=").append(devId)
                .append("&key=").append(key);

        JsonObject jsonObject = getResultFromRestAPI(path.toString());
        int error_code = jsonObject.getInt("error_code");
        Log.d(TAG, "add share statistics, json returned:" + jsonObject.toString());

        // 获取结果
        if (error_code == 0) {
            return jsonObject;
        } else {
            String errorMsg = jsonObject.get("error_message").toString();
            throw new GetResultFromAPIErrorException(errorMsg);
        }
    }

    public static JsonObject getShareContent()
            throws GetResultFromAPIErrorException, GetResultFromAPIFailedException,
            JsonException {
        String key = getKey();
        StringBuilder path = new StringBuilder();
        // No device or share number is sent; the key is the only query parameter.
        path.append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/share_content?")
                .append("key=").append(key);

        JsonObject jsonObject = getResultFromRestAPI(path.toString());
        int error_code = jsonObject.getInt("error_code");
        Log.d(TAG, "get share content, json returned:" + jsonObject.toString());

        // 获取结果
        if (error_code == 0) {
            return jsonObject;
        } else {
            // The message is taken with toString, so any JSON type under error_message becomes the
            // exception text.
            String errorMsg = jsonObject.get("error_message").toString();
            throw new GetResultFromAPIErrorException(errorMsg);
        }
    }
}
