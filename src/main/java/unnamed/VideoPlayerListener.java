/*
 * Forwards video playback events to the views of VideoPlayerActivity. Each frame bitmap is drawn
 * and the progress bar is moved, each time string is shown in the time label, and the end of the
 * video re-enables the start controls. Every event is also logged at debug level under the
 * activity's tag.
 */
package unnamed;

import android.graphics.Bitmap;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;
import com.telraria.smarthome.videoPlay.VideoStateListener;

public class VideoPlayerListener implements VideoStateListener {
    public final VideoPlayerActivity activity;

    public VideoPlayerListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onBitmapUpdate(Bitmap bitmap, int progress) {
        Log.d("VideoPlayerActivity", "video bitmap update, progress:" + progress);

        activity.mPlayVideoView.myDraw(bitmap);
        activity.videoPlayProgressBar.setProgress(progress);
    }

    @Override
    public void onTimeUpdate(String time) {
        LogHelper.debugConcat("video time update, time:", time, "VideoPlayerActivity");
        activity.mTvTime.setText(time);
    }

    @Override
    public void onVideoEnd() {
        Log.d("VideoPlayerActivity", "video end");
        activity.setUIStartEnable();
    }
}
