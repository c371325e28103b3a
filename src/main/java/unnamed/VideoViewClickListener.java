package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.activity.DoorViewActivity;

/**
 * A tap on the door viewer's video view: during a visit it silences the ring; while waiting it
 * wakes the screen and shows the view again (the idle timeout then starts over).
 */
public class VideoViewClickListener implements View.OnClickListener {
    public final DoorViewActivity activity;

    public VideoViewClickListener(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopService(activity.alarmIntent);
        activity.wakeUpAndUnlock();
        if (activity.myMonitor != null) {
            activity.myMonitor.update();
        }
    }
}
