/*
 * Handler callback that turns message codes into VideoPlayer listener calls. Code 2 rewinds the
 * current time to the start time, zeroes the file index and delay, stops the player and reports
 * the video end. Code 1 passes the current bitmap along with arg1. Code 0 reports the current time
 * formatted with mTimeFormat. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.videoPlay.VideoPlayer;

import java.io.IOException;
import java.util.Date;

public class VideoPlayerMessageCallback implements Handler.Callback {
    public final VideoPlayer player;

    public VideoPlayerMessageCallback(VideoPlayer player) {
        this.player = player;
    }

    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 2:
                this.player.mVideoCurrentTime = this.player.mVideoStartTime;
                this.player.mFileIndex = 0;
                this.player.mDelay = 0;
                this.player.stop();

                this.player.mStateListener.onVideoEnd();
                break;
            case 1:
                this.player.mStateListener.onBitmapUpdate(this.player.mVideoCurrentBitmap, message.arg1);
                break;
            case 0:
                this.player.mStateListener.onTimeUpdate(this.player.mTimeFormat.format(new Date(this.player.mVideoCurrentTime)));
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
