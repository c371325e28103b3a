/*
 * Reacts to every broadcast it receives by queuing a new TaskRunner, built with this receiver, on
 * the helper's backgroundExecutor. When that executor is null, the broadcast is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HostReceiver extends BroadcastReceiver {

    public final NetworkConfigHelper host;

    public HostReceiver(NetworkConfigHelper helper) {
        host = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundExecutor backgroundExecutor = host.backgroundExecutor;
        if (backgroundExecutor != null) {
            TaskRunner taskRunner = new TaskRunner(this);
            backgroundExecutor.executor.execute(taskRunner);
        }
    }
}
