/*
 * Process-wide timer that, in PERIOD mode, schedules a PeriodTask to run once after Config.period
 * minutes. getInstance builds the single instance lazily with double-checked locking on the
 * volatile field, keeping the application context and one non-daemon Timer.
 */
package unnamed;

import android.content.Context;

import java.util.Timer;

public class PeriodTimer {

    public volatile static PeriodTimer instance;
    public Timer timer = null;
    public Context context = null;

    public void setupPeriodTimer () {
        if (Config.mode == TimerMode.PERIOD) {
            // Minutes become milliseconds: a period of 5 gives 300000.
            long delay = Config.period * 60 * 1000;
            if (Config.debug)
                DeviceHelper.getLogger().info("setupPeriodTimer delay:" + delay);
            PeriodTask timerTask = new PeriodTask(this);
            if (timer != null) {
                if (Config.debug)
                    DeviceHelper.getLogger().info("setupPeriodTimer schedule delay:" + delay);
                // Each call schedules one run; calling again adds another task to the same timer.
                timer.schedule(timerTask, delay);
            } else {
                if (Config.debug) {
                    DebugLogger logger = DeviceHelper.getLogger();
                    if (logger.enabled)
                        logger.warn("setupPeriodTimer schedule timer == null");
                }
            }
        }
    }

    public PeriodTimer(Context context) {
        // The application context is kept, so the singleton does not hold the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.timer = new Timer(false);
    }

    public static PeriodTimer getInstance(Context context) {
        if (instance == null) {
            synchronized (PeriodTimer.class) {
                if (instance == null) {
                    instance = new PeriodTimer(context);
                }
            }
        }
        return instance;
    }
}
