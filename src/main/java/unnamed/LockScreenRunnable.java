package unnamed;

import com.telraria.smarthome.ui.activity.DoorViewActivity;

/** Locks the screen through the device-admin policy (waiting mode 0 of the door viewer). */
public class LockScreenRunnable implements Runnable {
    public final DoorViewActivity activity;

    public LockScreenRunnable(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.policyManager != null && activity.componentName != null
                && activity.policyManager.isAdminActive(activity.componentName)) {
            activity.policyManager.lockNow();
        }
    }
}
