/*
 * Lazily created process-wide helper that records whether the app may write system settings and
 * reads values from Settings.System. The constructor checks the WRITE_SETTINGS permission through
 * JsonHelper.hasPermission and, from API 23, confirms it by calling Settings.System.canWrite
 * reflectively. Errors in the constructor and in getSystemSetting are caught, and stack traces are
 * printed only for the first maxLogCount failures.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class WriteSettingsHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile WriteSettingsHelper instance;

    public int maxLogCount = 10;
    public int logCount = 0;

    public Context context = null;
    public boolean canWrite = false;

    public WriteSettingsHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        try {
            this.canWrite = JsonHelper.hasPermission(this.context, "android.permission.WRITE_SETTINGS");

            // From API 23 the declared permission alone is not enough; canWrite reports whether
            // the user actually granted it.
            if (this.canWrite && Build.VERSION.SDK_INT >= 23) {
                Class<Settings.System> systemClass = Settings.System.class;
                Method canWriteMethod = systemClass.getDeclaredMethod("canWrite", new Class<?>[]{Context.class});
                canWriteMethod.setAccessible(true);
                Object object = canWriteMethod.invoke(null, this.context);
                this.canWrite = ((Boolean) object).booleanValue();
            }
        } catch (Throwable th) {
            // logCount grows on every failure, and a trace prints while its old value is below
            // maxLogCount, so with 10 only the first ten failures are printed.
            int i = this.logCount;
            this.logCount = i + 1;
            if (i < this.maxLogCount) {
                th.printStackTrace();
            }
        }
    }

    /**
     * The context is used only on the first call; later calls ignore their argument.
     */
    public static WriteSettingsHelper getInstance(Context context) {
        if (WriteSettingsHelper.instance == null) {
            synchronized (WriteSettingsHelper.class) {
                if (WriteSettingsHelper.instance == null) {
                    WriteSettingsHelper.instance = new WriteSettingsHelper(context);
                }
            }
        }
        return WriteSettingsHelper.instance;
    }

    public String getSystemSetting(String name) {
        String value = null;
        try {
            // Settings.System.getString returns null when the setting does not exist.
            value = Settings.System.getString(this.context.getContentResolver(), name);
            return value;
        } catch (Throwable th) {
            int i = this.logCount;
            this.logCount = i + 1;
            if (i < this.maxLogCount) {
                th.printStackTrace();
            }
            // Returns null here, since value is only assigned if getString completes.
            return value;
        }
    }
}
