/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaces. On a crash it logs the exception, saves the stack trace to a timestamped file, starts
 * a toast thread, then passes the exception to the earlier handler. Crashes are caught only after
 * init has run, and init also sets mContext.
 */
package com.telraria.smarthome.crash;

import android.content.Context;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.CrashToastThread;

/**
 * The uncaught-exception handler: writes the stack trace to AppConfig.DEFAULT_CRASH_LOG_PATH,
 * shows a toast (CrashToastThread), then hands the exception to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    public static final CrashHandler INSTANCE = new CrashHandler();

    public Context mContext;
    public Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Without this check, a second init would store this instance as mDefaultHandler, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + ": " + ex);
        saveCrashLog(ex);
        new CrashToastThread(this).start();
        // Null when no default handler existed before init; the exception then goes no further
        // than this handler.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns the log file's absolute path, or null when the folder cannot be made or the write
     * fails. The uncaught-exception path ignores this value.
     */
    public String saveCrashLog(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        File dir = new File(AppConfig.DEFAULT_CRASH_LOG_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Locale.US keeps the file name in ASCII digits whatever the phone's locale is.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        File file = new File(dir, name);
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(sw.toString());
        } catch (Exception e) {
            Log.e(TAG, "write crash log failed", e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
