package com.telraria.smarthome.accessApi;

import android.content.pm.PackageManager;

import unnamed.DeviceUpdateChecker;
import unnamed.AppUpdateChecker2;
import unnamed.JsonObject;

public class APICheckUpdate extends AccessBase {
    public static final String TAG = "APICheckUpdate";
    public static JsonObject jsonCheckAPPUpdate;

    /**
     * 应用升级检查
     */
    public static JsonObject checkAppUpdate(Object lock) {
        jsonCheckAPPUpdate = null;
        versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        new AppUpdateChecker2(lock).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            return jsonCheckAPPUpdate;
        }
    }

    public static int versionCode = 0;

    public static JsonObject jsonCheckDeviceUpdate;

    /**
     * 设备固件升级检查
     */
    public static JsonObject checkDeviceUpdate(String devId) {
        jsonCheckDeviceUpdate = null;
        new DeviceUpdateChecker(devId).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (devId) {
            return jsonCheckDeviceUpdate;
        }
    }


}
