/*
 * Handler callback that drives video playback in DoorViewVideoPlayActivity by reading and changing
 * that activity's fields. START begins the play and clock timer tasks, and UPDATE draws the
 * current bitmap and sets progress from arg1. STOP cancels the play timer, message 1 closes the
 * wait dialog and TIMEUPDATE advances and shows the clock.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayerHandler implements Handler.Callback {
    public final DoorViewVideoPlayActivity activity;

    public VideoPlayerHandler(DoorViewVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DoorViewVideoPlayActivity.START:
                Log.d("VideoPlayerActivity", "[VIDEO]start play video, front="+activity.front);
                activity.startVideoPlayTimertask();
                activity.startShowTimeTask();
                break;
            case DoorViewVideoPlayActivity.UPDATE:
                if (activity.bitmap != null)
                    activity.mPlayVideoView.myDraw(activity.bitmap);
                activity.videoPlayProgressBar.setProgress(msg.arg1);
                // Progress 100 ends playback: time and front go back to 0, stop is disabled and
                // start enabled, and both timer tasks stop.
                if (msg.arg1 == 100) {
                    activity.videoTime = 0;
                    activity.front=0;
                    activity.mIvStopVideo.setEnabled(false);
                    activity.mIvStartVideo.setEnabled(true);
                    activity.stopVideoPlayTimerTask();
                    activity.stopShowTimeTask();
                }
                break;
            case DoorViewVideoPlayActivity.STOP:
                Log.d("VideoPlayerActivity", "[VIDEO]stop playing, front=" + activity.front);
                activity.stopVideoPlayTimerTask();
                break;
            case 1:
                if (activity.wait4aWhilefragment != null) {
                    activity.wait4aWhilefragment.dismiss();
                    activity.waitFileDownloadFeedBack.removeCallbacks();
                }
                break;
            case DoorViewVideoPlayActivity.TIMEUPDATE:
                Log.i("VideoPlayerActivity", "[VIDEO]timeUpdate");
                // A videoTime of 0 marks a fresh start, so the first tick shows videoStartTime and
                // later ticks each add one second; with a start of 1,000,000 ms the ticks show
                // 1,000,000, then 1,001,000. The reset at progress 100 makes the next play start
                // over.
                if (activity.videoTime == 0)
                    activity.videoTime = activity.videoStartTime;
                else
                    activity.videoTime = activity.videoTime + 1000;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentTime = sdf.format(new Date(activity.videoTime));
                activity.mTvTime.setText(currentTime);
                break;

            default:
                break;
        }
        // Returning false leaves the message to the Handler's own handleMessage as well.
        return false;
    }
}
