package com.telraria.smarthome.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppBroadcastThread;

/**
 * Receives boot completed (declared in the manifest) and, registered by AppContext, network
 * changes and screen on. The work runs on an AppBroadcastThread, which finishes the pending result.
 */
public class AppInitReceiver extends BroadcastReceiver {

    public Context mContext;

    /** Set after a recorded network loss; the next connected event re-detects NAT and reconnects. */
    public boolean natFlag = false;

    public AppInitReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        PendingResult pendingResult = goAsync();
        new AppBroadcastThread(this, action, intent, pendingResult).start();
    }
}
