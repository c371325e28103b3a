/*
 * A started service that, on its first start command, creates a daemon Timer running
 * WorkServerCheckTask at once and then periodically; later starts reuse that timer. mHandler runs
 * on the main thread, so the timer thread can post messages that become toasts.
 */
package com.telraria.smarthome.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;

import unnamed.WorkServerCheckTask;

/**
 * Checks every device's client status and broker on a Timer (WorkServerCheckTask); a notice the
 * task posts (what 0, text in obj) is shown as a toast.
 */
public class CheckWorkServerService extends Service {

    /**
     * 10 × 60 × 1000 = 600,000 ms, so checks run every ten minutes.
     */
    public static final long CHECK_PERIOD = 10 * 60 * 1000L;

    public Timer mTimer;

    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(CheckWorkServerService.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                return true;
            }
            return false;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps repeated start commands from scheduling a second timer.
        if (mTimer == null) {
            mTimer = new Timer("CheckWorkServer", true);
            mTimer.schedule(new WorkServerCheckTask(this), 0, CHECK_PERIOD);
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
            // Cancel stops future runs, and the null lets a later start build a new timer.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
