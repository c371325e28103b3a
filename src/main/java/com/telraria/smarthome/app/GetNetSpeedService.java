package com.telraria.smarthome.app;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.telraria.smarthome.common.Log;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.NetSpeedHandler;
import unnamed.SpeedUpdateTask;

/**
 * Measures the app's download speed once a second while probing the manage server
 * (SpeedUpdateTask, ConnectionProbeThread) and broadcasts it as "NetSpeed" with the int extra
 * "speed" in B/s; -1 tells the receivers to stop (NetSpeedHandler).
 */
public class GetNetSpeedService extends Service {

    public static final String TAG = "GetNetSpeedService";

    /** Probing stops once the app has received this many bytes since the service started. */
    public final long ACCEPTABLE_TOTAL_COST_DATA_TRAFFIC = 10L * 1024 * 1024;

    public int refreshNum = 0;
    public long app_total_data = 0;
    public long lastRxBytes = -1;
    public long lastTime = 0;

    public Handler mHandler = new Handler(Looper.getMainLooper(), new NetSpeedHandler(this));
    public Runnable task = new SpeedUpdateTask(this);
    public URL url;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            url = new URL("http://" + AppConfig.config_defaultManageServerURI + "/");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshNum = 0;
        app_total_data = 0;
        lastRxBytes = -1;
        mHandler.removeCallbacks(task);
        mHandler.post(task);
        return START_NOT_STICKY;
    }

    /**
     * Bytes the app received since the previous call, per second.
     */
    public int getNetSpeed() {
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        if (rx == TrafficStats.UNSUPPORTED || rx < 0) {
            rx = 0;
        }
        long now = System.currentTimeMillis();
        int speed = 0;
        if (lastRxBytes >= 0 && now > lastTime) {
            long received = Math.max(0, rx - lastRxBytes);
            app_total_data += received;
            speed = (int) (received * 1000 / (now - lastTime));
        }
        lastRxBytes = rx;
        lastTime = now;
        return speed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(task);
    }
}
