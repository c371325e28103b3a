package com.telraria.smarthome.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.activity.AlarmActivity;

/**
 * Notices to the user: the alarm window for a device message, and the crash report.
 */
public class Notify {

    public static final String TAG = "Notify";

    /**
     * Opens AlarmActivity for the message: Bundle "alarm" holding "topic" and "messageid".
     */
    public static void alarm(Context context, String topic, int msgId) {
        Bundle bundle = new Bundle();
        bundle.putString("topic", topic);
        bundle.putInt("messageid", msgId);
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarm", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callAlarmActivity(Context context, String topic, int msgId) {
        alarm(context, topic, msgId);
    }

    /**
     * Logs the crash report and tells the user; runs on a thread with a Looper.
     */
    public static void CrashReport(Context context, String crashReport) {
        Log.e(TAG, "crash report: " + crashReport);
        Toast.makeText(context, R.string.app_crash, Toast.LENGTH_LONG).show();
    }
}
