package unnamed;

import android.content.Context;

/**
 * Holds the activity whose context StartActivityTask starts its intent from.
 */
public class ActivityHolder {
    public Host activity;

    public static class Host {
        public Context context;
    }
}
