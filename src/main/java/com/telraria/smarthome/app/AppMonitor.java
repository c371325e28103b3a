package com.telraria.smarthome.app;

import android.os.Handler;
import android.os.Looper;

import unnamed.MonitorStopTask;
import unnamed.TimeOutHandlerCallback;

/**
 * A one-shot watchdog. update() (re)arms it: when the timeout passes without another update() or
 * removeCallbacks(), it marks itself stopped and calls the listener once, on the main thread.
 */
public class AppMonitor {

    public interface OnTimeOutListener {
        void onTimeOut();
    }

    public OnTimeOutListener timeOutListener;
    public boolean isStoped;
    public Handler handler;

    private final long timeout;
    private final MonitorStopTask stopTask;

    public AppMonitor(long timeout) {
        this.timeout = timeout;
        this.handler = new Handler(Looper.getMainLooper(), new TimeOutHandlerCallback(this));
        this.stopTask = new MonitorStopTask(this);
    }

    public void setOnTimeOutListener(OnTimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /** Starts the timeout again from now, dropping the one pending. */
    public void update() {
        handler.removeCallbacks(stopTask);
        handler.postDelayed(stopTask, timeout);
    }

    /** Cancels the pending timeout. */
    public void removeCallbacks() {
        handler.removeCallbacks(stopTask);
    }

    public boolean isStoped() {
        return isStoped;
    }

    public void setStopedFalse() {
        isStoped = false;
    }
}
