/*
 * Shows a crash report from a dedicated thread that owns its own Android Looper.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.telraria.smarthome.app.AppException;
import com.telraria.smarthome.common.Notify;

public class CrashReportThread extends Thread
{
    public final Context context;
    public final String crashReport;
    
    @Override
    public void run() {
        // Notify.CrashReport runs between prepare and loop, so it has this thread's message queue
        // to post to; loop then blocks until that looper quits.
        Looper.prepare();
        Notify.CrashReport(this.context, this.crashReport);
        Looper.loop();
    }
    
    public CrashReportThread(final AppException appException, final Context context, final String crashReport) {
        this.context = context;
        this.crashReport = crashReport;
    }
}
