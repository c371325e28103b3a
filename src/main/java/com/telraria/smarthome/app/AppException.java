package com.telraria.smarthome.app;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.CrashReportThread;

/**
 * An application error that can be reported: report() hands its stack trace to a
 * CrashReportThread, which shows it through Notify.CrashReport.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public void report(Context context) {
        StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        new CrashReportThread(this, context, sw.toString()).start();
    }
}
