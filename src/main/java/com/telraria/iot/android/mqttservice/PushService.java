package com.telraria.iot.android.mqttservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import unnamed.DatabaseMessageStore;
import unnamed.PushBinder;
import unnamed.TraceLogger;

/**
 * The MQTT push service the app checks for by name. MqttAndroidClient starts it when it connects;
 * the connections themselves run in MqttAndroidClient, so the service holds the message store and
 * hands out a PushBinder.
 */
public class PushService extends Service implements TraceLogger {
    public static final String TAG = "PushService";

    public DatabaseMessageStore messageStore;
    public PushBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PushBinder(this);
        messageStore = new DatabaseMessageStore(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void traceError(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    @Override
    public void traceDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
