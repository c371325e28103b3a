package unnamed;

import android.content.Intent;

/**
 * Starts the stored Intent from the host's activity context when run. The context is looked up at
 * run time, not at construction.
 */
public final class StartActivityTask implements Runnable {
    public final ActivityHolder host;
    public final Intent intent;


    public StartActivityTask(ActivityHolder host, Intent intent) {
        this.host = host;
        this.intent = intent;
    }


    @Override
    public final void run() {
        host.activity.context.startActivity(intent);
    }
}
