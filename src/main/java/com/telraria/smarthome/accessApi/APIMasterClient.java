package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import unnamed.SetMasterClientTask;
import unnamed.AddSharedClientThread;
import unnamed.DeleteSharedClientThread2;
import unnamed.DeleteMasterClientTask;
import unnamed.DeleteAllDevicesThread;
import unnamed.CheckClientStatusTask;
import unnamed.SharedClientListThread;
import unnamed.JsonObject;
import unnamed.CheckAppNeutralVersionTask;

/**
 * 管理设备关联的手机信息的API的实现类
 */
public class APIMasterClient extends AccessBase {

    public static final String TAG = "MasterClientAPI";

    public static boolean setMasterOk = false;

    /**
     * 设置为管理客户端
     */
    public static boolean setMasterClient(String deviceId) {
        setMasterOk = false;
        new SetMasterClientTask(deviceId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return setMasterOk;
        }
    }

    public static int addSharedClient;

    /**
     * 设置为共享客户端
     */
    public static int addSharedClient(final String deviceId) {
        addSharedClient = -1;
        new AddSharedClientThread(deviceId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return APIMasterClient.addSharedClient;
        }
    }

    public static int deleteMasterClient;

    /**
     * 删除管理客户端
     */
    public static int deleteMasterClient(final String deviceId, String clientId) {
        Log.d(TAG, "deviceId:" + deviceId);
        APIMasterClient.deleteMasterClient = -1;
        new DeleteMasterClientTask(deviceId, clientId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return APIMasterClient.deleteMasterClient;
        }
    }

    public static int deleteAllDevice;

    /**
     * 删除clientId对应的所有设备的管理客户端
     */
    public static int deleteAllDevice() {
        deleteAllDevice = -1;
        String clientId = AppConfig.getClientId();
        new DeleteAllDevicesThread(clientId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (clientId) {
            return deleteAllDevice;
        }
    }

    public static int deleteSharedClient;

    /**
     * 删除共享客户端
     */
    public static int deleteSharedClient(final String deviceId, String clientId) {
        Log.d(TAG, "deviceId:" + deviceId);
        deleteSharedClient = -1;
        new DeleteSharedClientThread2(deviceId, clientId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return deleteSharedClient;
        }
    }

    public static int clientStatus;

    public static int getClientStatus(String deviceId) {
        AppConfig appConfig = AppConfig.getAppConfig(mContext);
        int status = appConfig.getClientStatus(deviceId);
        if (status >= 0) {
            return status;
        }
        return checkClientStatus(deviceId);
    }

    public static int checkClientStatus(final String deviceId) {
        clientStatus = -1;
        new CheckClientStatusTask(deviceId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            AppConfig appConfig = AppConfig.getAppConfig(mContext);
            appConfig.setClientStatus(deviceId, clientStatus);
            return clientStatus;
        }
    }

    public static JsonObject jsonSharedClientList;

    /**
     * 获取共享客户端列表
     *
     * @param deviceId 设备ID
     */
    public static JsonObject getSharedClientsList(String deviceId) {
        jsonSharedClientList = null;
        new SharedClientListThread(deviceId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return jsonSharedClientList;
        }
    }

    public static void checkAppNeutralVersionState(String clientId) {
        isNeutralVersion = false;
        new CheckAppNeutralVersionTask(clientId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (clientId) {
            AppConfig.setAppNeutralVersion(isNeutralVersion);
            AppConfig.setAppNeutralVersionCheck(true);
        }
    }

    public static boolean isNeutralVersion = false;
}
