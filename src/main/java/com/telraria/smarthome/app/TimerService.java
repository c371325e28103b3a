/*
 * A sticky started service with no work of its own: bound clients get a Messenger whose
 * main-thread handler only logs each message's what code and marks it handled, and creation and
 * destruction are logged.
 */
package com.telraria.smarthome.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.telraria.smarthome.common.Log;

/**
 * The app's long-running service. AppContext starts it, looks for it by name
 * ("com.telraria.smarthome.app.TimerService") and binds to it through a Messenger.
 */
public class TimerService extends Service {

    public static final String TAG = "TimerService";

    public final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "message " + msg.what);
            return true;
        }
    }));

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
