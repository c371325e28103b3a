package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

/**
 * The start button of VideoPlayerActivity: replays the event's stored video from its start
 * (the twin of StartVideoClickListener2 for DoorViewVideoPlayActivity).
 */
public class StartVideoClickListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;

    public StartVideoClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startVideo();
    }
}
