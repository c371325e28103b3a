package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

/** The recording did not report itself ready within the wait: the wait dialog is closed anyway. */
public class WaitFileTimeOutListener implements AppMonitor.OnTimeOutListener {
    public final DoorViewVideoPlayActivity activity;

    public WaitFileTimeOutListener(DoorViewVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeOut() {
        if (activity.wait4aWhilefragment != null && activity.wait4aWhilefragment.isAdded()) {
            activity.wait4aWhilefragment.dismiss();
        }
    }
}
