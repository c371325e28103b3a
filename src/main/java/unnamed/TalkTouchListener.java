/*
 * Push-to-talk on the video player. Pressing shows the mic_on icon, asks the device to open audio,
 * shows the recording dialog, sets the static isRecording flag and starts recording. Release or
 * cancel undoes this only while isRecording is true: it dismisses the dialog, restores mic_off,
 * asks the device to close audio, clears the flag and stops the AudioRecord. The device message is
 * chosen by the first letter of the static deviceID, "J" for CrystalBell and "H" for MeiBell.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class TalkTouchListener implements View.OnTouchListener{

    public final VideoPlayerActivity activity;

    public TalkTouchListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("VideoPlayerActivity", "ACTION_DOWN!!!!!!!!!!");
                Drawable drawable = ContextCompat.getDrawable(activity.mContext, R.drawable.mic_on);
                activity.mTvStartTalk.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                // Any other prefix sends no audio message, but the dialog and recording still
                // start.
                if (VideoPlayerActivity.deviceID.startsWith("J")) {
                    //1：打开音频 0：关闭音频
                    activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(activity.mContext);
                    // The format instance is fetched again on each press and stored on the
                    // activity before publishing command 150.
                    activity.mCrystalBellMsgFormat.publish(150, VideoPlayerActivity.deviceID, new byte[]{1});
                } else if (VideoPlayerActivity.deviceID.startsWith("H")) {
                    //1：打开音频 0：关闭音频
                    activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(activity.mContext);
                    activity.mMeiBellMsgFormat.publish(150, VideoPlayerActivity.deviceID, new byte[]{1});
                }

                activity.dialogManager.showRecordingDialog();
                // Set before startRecord so the release branch knows a session is active.
                VideoPlayerActivity.isRecording = true;
                activity.startRecord();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture follows the same path as a finger lift, so recording also stops
            // when the touch is taken away from the view.
            case MotionEvent.ACTION_CANCEL:
                Log.d("VideoPlayerActivity", "ACTION_UP!!!!!!!!!!");
                // An UP or CANCEL with no active recording does nothing, so no close message is
                // sent twice.
                if (VideoPlayerActivity.isRecording) {
                    activity.dialogManager.dismissDialog();
                    Drawable drawable2 = ContextCompat.getDrawable(activity.mContext, R.drawable.mic_off);
                    activity.mTvStartTalk.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);

                    if (VideoPlayerActivity.deviceID.startsWith("J")) {
                        //1：打开音频 0：关闭音频
                        activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(activity.mContext);
                        activity.mCrystalBellMsgFormat.publish(150, VideoPlayerActivity.deviceID, new byte[]{0});
                    } else if (VideoPlayerActivity.deviceID.startsWith("H")) {
                        //1：打开音频 0：关闭音频
                        activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(activity.mContext);
                        // This mirrors the press branch, with payload 0 instead of 1.
                        activity.mMeiBellMsgFormat.publish(150, VideoPlayerActivity.deviceID, new byte[]{0});
                    }
                    // Cleared before stopping the recorder, so the flag is false even if stop
                    // throws.
                    VideoPlayerActivity.isRecording = false;
                    if (activity.audioRecord != null) {
                        try {
                            activity.audioRecord.stop();//停止AudioRecord
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
