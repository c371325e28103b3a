/*
 * Wraps android.util.Log for one tag, filtering by an enabled flag and a minimum level, and
 * prefixes each message with the calling thread and source position when it can be found. The
 * public debug, warn and error methods check enabled and hand off to the matching log method,
 * while info does both checks itself. Every write is followed by Config.onLogWritten().
 * logThrowable checks only the level and ignores enabled.
 */
package unnamed;

import android.util.Log;

public final class Logger3 {

    public String tag = "default";
    public boolean enabled = true;
    /**
     * Minimum Android priority written: the default VERBOSE lets every call through, while WARN
     * (5) would drop debug (3) and info (4).
     */
    public int level = Log.VERBOSE;

    public Logger3(String tag) {
        this.tag = tag;
    }

    public final void debug(Object message) {
        if (enabled) {
            logDebug(message);
        }
    }

    public final void info(Object message) {
        if (enabled && level <= Log.INFO) {
            String caller = getCallerInfo();

            if (caller == null) {
                Log.i(tag, message.toString());
                Config.onLogWritten();
            } else {
                Log.i(tag, caller + " - " + message);
                Config.onLogWritten();
            }
        }
    }

    public final void warn(Object message) {
        if (enabled) {
            logWarn(message);
        }
    }

    public final void error(Object message) {
        if (enabled) {
            logError(message);
        }
    }

    /**
     * Returns thread and source position of the first stack frame outside this logger, or null.
     */
    public final String getCallerInfo() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        if (elements == null) {
            return null;
        }

        for (StackTraceElement element : elements) {
            if (element.isNativeMethod()) {
                continue;
            }

            if (element.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (element.getClassName().equals(Logger3.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + element.getFileName() + ":" + element.getLineNumber()
                    + "]";
        }

        // Reached only when every frame was skipped; callers then log the bare message.
        return null;
    }

    public final void logThrowable(Throwable e) {
        if (level <= Log.ERROR) {
            // The message is empty, so the entry consists of the throwable and its stack trace.
            Log.e(tag, "", e);
            Config.onLogWritten();
        }
    }

    public final void logDebug(Object message) {
        if (level <= Log.DEBUG) {
            String caller = getCallerInfo();

            if (caller == null) {
                Log.d(tag, message.toString());
                Config.onLogWritten();
            } else {
                Log.d(tag, caller + " - " + message);
                Config.onLogWritten();
            }
        }
    }

    public final void logError(Object message) {
        if (level <= Log.ERROR) {
            String caller = getCallerInfo();

            if (caller == null) {
                Log.e(tag, message.toString());
                Config.onLogWritten();
            } else {
                Log.e(tag, caller + " - " + message);
                Config.onLogWritten();
            }
        }
    }

    public final void logWarn(Object message) {
        if (level <= Log.WARN) {
            String caller = getCallerInfo();

            if (caller == null) {
                Log.w(tag, message.toString());
                Config.onLogWritten();
            } else {
                Log.w(tag, caller + " - " + message);
                Config.onLogWritten();
            }
        }
    }
}
