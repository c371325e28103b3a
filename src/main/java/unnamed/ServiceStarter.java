/*
 * Runnable that first initializes the error handler and then starts the task with its id through
 * the service manager. Any throwable is logged when debug logging is enabled and is then passed to
 * the error handler.
 */
package unnamed;

import android.content.Context;

public final class ServiceStarter implements java.lang.Runnable {
    public final Context context;
    public final int taskId;

    public ServiceStarter(Context context, int taskId) {
        this.context = context;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        try {
            ErrorHandler.init(context);
            ServiceManager.getInstance(context).startTask(taskId);
        }catch (Throwable t){
            DebugLogger logger = ErrorHandler.logger;
            if (logger.debugEnabled) {
                logger.error(t);
            }
            ErrorHandler.handle(context, t);
        }
    }
}
