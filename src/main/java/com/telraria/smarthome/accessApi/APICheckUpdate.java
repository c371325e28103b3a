/*
 * Update checks for the app and for device firmware. Each check starts a checker thread, joins it
 * and returns a shared static JsonObject that was cleared to null first. A null return means the
 * field was not filled while the checker ran.
 */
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
        // Stays 0 if the package lookup throws, so the shared versionCode holds the installed
        // app's version code only when the lookup succeeds.
        versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // Unlike checkDeviceUpdate, this method is not synchronized. The caller-supplied lock is
        // handed to the checker and also guards the final read.
        AppUpdateChecker2 checker = new AppUpdateChecker2(lock);
        checker.start();
        try {
            checker.join();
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
    public static synchronized JsonObject checkDeviceUpdate(String devId) {
        jsonCheckDeviceUpdate = null;
        DeviceUpdateChecker task = new DeviceUpdateChecker(devId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (devId) {
            return jsonCheckDeviceUpdate;
        }
    }


}
