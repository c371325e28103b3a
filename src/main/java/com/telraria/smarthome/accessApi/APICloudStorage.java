/*
 * Cloud-storage requests for devices and clients, each started on its own thread. Every method
 * returns at once, and any outcome reaches the caller through the AccessResultListener it passed.
 * The path constants are format templates built on one server base URL.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.app.AppConfig;

import unnamed.CloudStorageSetterThread;
import unnamed.GetCloudStorageStateTask;
import unnamed.GetOosStsTokenTask;
import unnamed.CloudMessageListFetcher;
import unnamed.CloudStorageListThread;

public class APICloudStorage extends AccessBase {

    public static final String TAG = "APICloudStorage";

    public static final String ENCODING = "UTF-8";
    /**
     * Built once at class initialization from the configured manage-server host, so every template
     * below shares that host and prefix.
     */
    public static final String BASE_PATH = "http://" + AppConfig.config_defaultManageServerURI
            + "/telraria-server-cs/api/";

    public static final String SET_CLOUD_STORAGE_STATE_PATH = BASE_PATH
            + "oss/set?deviceId=%s&key=%s";

    public static void setCloudStorageState(final String deviceId, final int state, final AccessResultListener listener) {
        new CloudStorageSetterThread(deviceId, state, listener).start();
    }

    public static final String GET_CLOUD_STORAGE_STATE_PATH = BASE_PATH
            + "oss/get?deviceId=%s&key=%s";

    public static void getCloudStorageState(final String deviceId, final AccessResultListener listener) {
        new GetCloudStorageStateTask(deviceId,listener).start();
    }

    public static final String GET_OOS_STS_TOKEN_PATH = BASE_PATH
            + "sts?clientId=%s&key=%s";

    public static void getOosStsToken(final String clientId, final AccessResultListener listener) {
        new GetOosStsTokenTask(clientId, listener).start();
    }

    /**
     * Filled in order as client id, current, count and key. For example "c1", 0, 20, "k" gives
     * info?clientId=c1&current=0&count=20&key=k after the base path.
     */
    public static final String GET_CLOUD_STORAGE_MESSAGE_LIST = BASE_PATH
            + "info?clientId=%s&current=%d&count=%d&key=%s";

    public static void getCloudStorageMessageList(final String clientId, final int current, final int count, final AccessResultListener listener) {
        new CloudMessageListFetcher(clientId, current, count, listener).start();
    }

    /**
     * Takes only the key; this template has no device id slot.
     */
    public static final String DELETE_CLOUD_STORAGE_MESSAGE = BASE_PATH
            + "delete?key=%s";

    public static void deleteCloudStorageMessage(final String deviceId, final AccessResultListener listener) {
        new CloudStorageListThread(deviceId, listener).start();
    }
}
