/*
 * On a monitor timeout, runs the activity's video end action at most once while videoEndFlag stays
 * true.
 */
package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.activity.DoorViewActivity;

public class DoorViewTimeOutListener implements AppMonitor.OnTimeOutListener {
    public final DoorViewActivity activity;

    public DoorViewTimeOutListener(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeOut() {
        if (!activity.videoEndFlag) {
            // Setting the flag before the call stops a repeated timeout from running the end
            // action again.
            activity.videoEndFlag = true;
            activity.videoEndAction();
        }
    }

}
