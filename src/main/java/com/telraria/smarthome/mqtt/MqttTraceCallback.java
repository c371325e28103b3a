package com.telraria.smarthome.mqtt;

import android.util.Log;

import unnamed.TraceLogger;

/**
 * Trace sink for an MQTT client: writes the client's trace lines to the Android log.
 */
public class MqttTraceCallback implements TraceLogger {

    public MqttTraceCallback() {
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
