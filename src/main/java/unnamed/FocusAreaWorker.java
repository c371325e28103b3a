package unnamed;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.view.VideoPlayerView;

/**
 * Takes the focus point chosen on a VideoPlayerView, scaled to video pixels.
 * The device protocol (cmdFormat) has no command for a focus point, so the point is only logged.
 */
public class FocusAreaWorker extends Thread {
    public final VideoPlayerView view;

    public FocusAreaWorker(VideoPlayerView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        int x = (int) (view.videoResolutionWidth / view.viewWidth * view.focusX);
        int y = (int) (view.videoResolutionHeight / view.viewHeight * view.focusY);
        Log.i("FocusAreaWorker", "focus area: " + x + ", " + y);
    }
}
