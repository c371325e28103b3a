package unnamed;

import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

import java.util.TimerTask;

/** The play clock of a door-view recording: message 8004 (time update) once a second. */
public class ShowTimeTask extends TimerTask {
    public final DoorViewVideoPlayActivity activity;

    public ShowTimeTask(DoorViewVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mHandler.sendEmptyMessage(DoorViewVideoPlayActivity.TIMEUPDATE);
    }
}
