package com.telraria.smarthome.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

import unnamed.DeviceStatisticsTask;

/**
 * Uploads the statistics of every device once a week, on a Timer running DeviceStatisticsTask.
 */
public class UploadDeviceStatisticsService extends Service {

    /** One week, the same interval HomeFragment uses (NOTIFY_RENEWAL_TIME). */
    public static final long UPLOAD_PERIOD = 604800000L;

    public Timer mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTimer == null) {
            mTimer = new Timer("UploadDeviceStatistics", true);
            mTimer.schedule(new DeviceStatisticsTask(this), UPLOAD_PERIOD, UPLOAD_PERIOD);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
