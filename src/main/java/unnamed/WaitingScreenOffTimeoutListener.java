package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.activity.DoorViewActivity;

/**
 * Idle timeout in waiting mode 0: a visit whose frames stopped is ended (and stored) as
 * DoorViewTimeOutListener does, then the screen is locked.
 */
public class WaitingScreenOffTimeoutListener implements AppMonitor.OnTimeOutListener {
    public final DoorViewActivity activity;

    public WaitingScreenOffTimeoutListener(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeOut() {
        if (!activity.videoEndFlag && activity.message != null) {
            activity.videoEndFlag = true;
            activity.videoEndAction();
        }
        activity.showWaitingScreenOff();
        activity.mHandler.post(activity.runLockScreen);
    }
}
