/*
 * Blocking uploads of device traffic figures. Each method resets a shared static result field to
 * -1, starts a worker thread, waits for it with join, then returns whatever the field holds. Both
 * methods are static synchronized, so calls through this class run one at a time.
 */
package com.telraria.smarthome.accessApi;

import unnamed.UploadDeviceStatisticsTask;
import unnamed.UploadDeviceDataTrafficTask;

public class APIAlarming extends AccessBase {
    public static final String TAG = "APIUploadDataTraffic";
    public static int uploadDeviceDataTraffic;

    /**
     * 上传设备流量
     */
    public static synchronized int uploadDeviceDataTraffic(String deviceID, String clientID, int tag, int num) {
        // The caller gets -1 if nothing sets the field while the task runs, or if the wait is
        // interrupted.
        uploadDeviceDataTraffic = -1;
        UploadDeviceDataTrafficTask task = new UploadDeviceDataTrafficTask(deviceID, clientID, tag, num);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceID) {
            return uploadDeviceDataTraffic;
        }
    }

    public static int uploadDeviceStatistics;

    /**
     * 上传设备流量统计
     */
    public static synchronized int uploadDeviceStatistics(String devId, String clientId) {
        uploadDeviceStatistics = -1;
        UploadDeviceStatisticsTask task = new UploadDeviceStatisticsTask(devId, clientId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (devId) {
            return uploadDeviceStatistics;
        }
    }

}
