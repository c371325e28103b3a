/*
 * Starts a NetworkMonitorTask for the given context on a new thread named after the task.
 */
package unnamed;

import android.content.Context;

public final class NetworkMonitorStarter implements Runnable {
    public final Context context;

	public NetworkMonitorStarter(Context ctx) {
		context = ctx;
	}

	@Override
	public final void run() {
		try {
            new Thread(new NetworkMonitorTask(context, null, null), "NetworkMonitorTask").start();
		} catch (Throwable e) {
            ErrorLogger logger = ErrorHandler.logger;
            if (logger.enabled) {
                logger.log(e);
            }
            ErrorHandler.handleError(context, e);
		}

	}

}
