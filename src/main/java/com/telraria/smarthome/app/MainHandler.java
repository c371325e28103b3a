package com.telraria.smarthome.app;

import android.os.Handler;
import android.os.Looper;

/**
 * The process-wide Handler on the main (UI) thread; worker threads post UI work to it.
 */
public class MainHandler extends Handler {

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final MainHandler INSTANCE = new MainHandler();
    }
}
