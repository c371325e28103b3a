/*
 * Dispatches messages posted to DoorViewActivity's handler on msg.what, acting on the activity's
 * fields and methods. It redraws the current frame, sets screen brightness, shows the video view,
 * starts the last-picture timeout when video ends, and replays music while the video is still
 * running. Codes it does not know are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.activity.DoorViewActivity;

public class DoorViewMessageHandler implements Handler.Callback {
    public final DoorViewActivity activity;

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case DoorViewActivity.UPDATE: {
                // A null or recycled bitmap cannot be drawn, so the update is skipped.
                if (this.activity.bitmap == null || this.activity.bitmap.isRecycled()) {
                    break;
                }
                this.activity.view.myDraw(this.activity.bitmap);
                break;
            }
            case DoorViewActivity.MODIFY_BRIGHTNESS: {
                // The brightness comes from the message's data bundle under "BRIGHTNESS"; if the
                // key is missing, Bundle.getInt yields 0.
                final int brightness = msg.getData().getInt("BRIGHTNESS");
                this.activity.setScreenBrightness(brightness);
                break;
            }
            case DoorViewActivity.VIDEO_START: {
                this.activity.showMyView();
                break;
            }
            case DoorViewActivity.VIDEO_OVER: {
                Toast.makeText(this.activity, R.string.video_play_finish_enter_waiting_mode, Toast.LENGTH_LONG).show();
                // The timeout listener is attached before the monitor is marked running and
                // updated, so the timeout goes to lastPicShowEndMonitor.
                this.activity.showLastPicMonitor.setOnTimeOutListener(this.activity.lastPicShowEndMonitor);
                this.activity.showLastPicMonitor.setStopedFalse();
                this.activity.showLastPicMonitor.update();
                break;
            }
            case DoorViewActivity.MUSIC_LOOPING: {
                // Music is replayed only while videoEndFlag is false.
                if (!this.activity.videoEndFlag) {
                    this.activity.playMusic();
                    break;
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage also run after this callback.
        return false;
    }

    public DoorViewMessageHandler(final DoorViewActivity activity) {
        super();
        this.activity = activity;
    }
}
