package com.telraria.smarthome.common;

import android.os.Handler;
import android.os.HandlerThread;

/** A Handler on a shared background thread, for work that must stay off the UI thread. */
public class AsyncHandler {

    public static final Handler sHandler;

    static {
        HandlerThread thread = new HandlerThread("AsyncHandler");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    private AsyncHandler() {
    }
}
