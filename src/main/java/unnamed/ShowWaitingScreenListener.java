/*
 * When the door-view monitor times out, switches DoorViewActivity to its waiting state. A waiting
 * mode of 0 in AppConfig turns the screen off, and any other value shows the waiting picture.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.activity.DoorViewActivity;

public class ShowWaitingScreenListener implements AppMonitor.OnTimeOutListener {

    public final DoorViewActivity activity;

    public ShowWaitingScreenListener(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeOut() {
        if (AppConfig.getAppConfig(activity.mContext).getDoorViewWaitingMode() == 0) {
            activity.showWaitingScreenOff();
        } else {
            activity.showWaitingPicture();
        }
    }
}
