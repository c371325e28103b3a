/*
 * Calls stopPlay on the held activity each time the monitor reports a timeout, with no flag
 * limiting repeats.
 */
package unnamed;

import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class VideoPlayerTimeOutListener implements AppMonitor.OnTimeOutListener {
    public final VideoPlayerActivity activity;

    public VideoPlayerTimeOutListener(VideoPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTimeOut() {
        activity.stopPlay();
    }
}
