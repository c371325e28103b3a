/*
 * Manages which phones are linked to a device as master or shared clients, plus the app's
 * neutral-version flag. Each call resets a static result field to a failure value, starts a worker
 * thread, joins it and returns the field. A string argument doubles as the monitor for the final
 * read, so it must not be null. Client status is cached in AppConfig: getClientStatus reads the
 * cache first and falls back to the blocking server check only when needed, and that check writes
 * its result back to the cache.
 */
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

    /**
     * Result of setMasterClient; it stays false unless something sets it while the task runs.
     */
    public static boolean setMasterOk = false;

    /**
     * 设置为管理客户端
     */
    public static synchronized boolean setMasterClient(String deviceId) {
        setMasterOk = false;
        SetMasterClientTask task = new SetMasterClientTask(deviceId);
        task.start();
        try {
            task.join();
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
    public static synchronized int addSharedClient(final String deviceId) {
        // -1 is returned if nothing sets the field during the task or if the join is interrupted.
        addSharedClient = -1;
        AddSharedClientThread task = new AddSharedClientThread(deviceId);
        task.start();
        try {
            task.join();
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
    public static synchronized int deleteMasterClient(final String deviceId, String clientId) {
        Log.d(TAG, "deviceId:" + deviceId);
        APIMasterClient.deleteMasterClient = -1;
        DeleteMasterClientTask task = new DeleteMasterClientTask(deviceId, clientId);
        task.start();
        try {
            task.join();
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
        // Not declared synchronized, unlike its siblings. The client id read from AppConfig is
        // both the task's input and the monitor for the final read.
        deleteAllDevice = -1;
        String clientId = AppConfig.getClientId();
        DeleteAllDevicesThread task = new DeleteAllDevicesThread(clientId);
        task.start();
        try {
            task.join();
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
    public static synchronized int deleteSharedClient(final String deviceId, String clientId) {
        Log.d(TAG, "deviceId:" + deviceId);
        deleteSharedClient = -1;
        DeleteSharedClientThread2 task = new DeleteSharedClientThread2(deviceId, clientId);
        task.start();
        try {
            task.join();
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
        // A cached value of 0 or more is returned as is. A negative value, for example -1,
        // triggers checkClientStatus, which asks the server and overwrites the cache.
        if (status >= 0) {
            return status;
        }
        return checkClientStatus(deviceId);
    }

    public static synchronized int checkClientStatus(final String deviceId) {
        clientStatus = -1;
        CheckClientStatusTask task = new CheckClientStatusTask(deviceId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            AppConfig appConfig = AppConfig.getAppConfig(mContext);
            // The result is written to the cache even when it is still -1.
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
    public static synchronized JsonObject getSharedClientsList(String deviceId) {
        // A null return means the list was not filled while the task ran.
        jsonSharedClientList = null;
        SharedClientListThread task = new SharedClientListThread(deviceId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return jsonSharedClientList;
        }
    }

    public static void checkAppNeutralVersionState(String clientId) {
        // Reset first, so false is what gets stored if nothing sets the flag during the task.
        isNeutralVersion = false;
        CheckAppNeutralVersionTask task = new CheckAppNeutralVersionTask(clientId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (clientId) {
            // Both settings are written after the task ends, even if the join was interrupted, so
            // the check is marked done whatever the outcome.
            AppConfig.setAppNeutralVersion(isNeutralVersion);
            AppConfig.setAppNeutralVersionCheck(true);
        }
    }

    public static boolean isNeutralVersion = false;
}
