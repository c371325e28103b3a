/*
 * Toggles live audio listening in the video player. Each click flips isListening and isPlaying,
 * swaps the speaker icon and label, and sends command 151 to the device: payload 1 to start and 0
 * to stop. It then subscribes to or unsubscribes from the device's "/AudioDev" topic with the same
 * broker address string.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class SpeakerToggleListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;

    public SpeakerToggleListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public void onClick(View v) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("tcp://").append(activity.device.getWorkServer()).append(":").append(1883).append("").append(AppConfig.getClientId());
        String sb = stringBuilder.toString();
        if (!this.activity.isListening) {
            this.activity.isListening = true;
            this.activity.isPlaying = true;
            Drawable drawable = ContextCompat.getDrawable(this.activity.mContext, R.drawable.speaker_on);
            this.activity.mTvStartListen.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            this.activity.mTvStartListen.setText(R.string.speaker_on);
            // The device ID prefix picks the message format: "J" uses CrystalBellMsgFormat and "H"
            // uses MeiBellMsgFormat. Any other prefix sends no command but still subscribes.
            if (VideoPlayerActivity.deviceID.startsWith("J")) {
                this.activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(this.activity.mContext);
                this.activity.mCrystalBellMsgFormat.publish(151, VideoPlayerActivity.deviceID, new byte[]{1});
            } else if (VideoPlayerActivity.deviceID.startsWith("H")) {
                this.activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(this.activity.mContext);
                this.activity.mMeiBellMsgFormat.publish(151, VideoPlayerActivity.deviceID, new byte[]{1});
            }
            AppContext.subscribe(sb, VideoPlayerActivity.deviceID + "/AudioDev", 0);
            // playAudio runs after the subscription so incoming audio on the topic has a consumer.
            this.activity.playAudio();
            return;
        }
        this.activity.isListening = false;
        this.activity.isPlaying = false;
        AudioTrack audioTrack = VideoPlayerActivity.audioTrack;
        if (audioTrack != null) {
            // The audio track is shared through a static field; stop throws IllegalStateException
            // when the track is not initialized, and that is only logged so the rest of the
            // teardown still runs.
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Drawable drawable2 = ContextCompat.getDrawable(this.activity.mContext, R.drawable.speaker_off);
        this.activity.mTvStartListen.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        this.activity.mTvStartListen.setText(R.string.speaker_off);
        if (VideoPlayerActivity.deviceID.startsWith("J")) {
            this.activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(this.activity.mContext);
            this.activity.mCrystalBellMsgFormat.publish(151, VideoPlayerActivity.deviceID, new byte[]{0});
        } else if (VideoPlayerActivity.deviceID.startsWith("H")) {
            this.activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(this.activity.mContext);
            this.activity.mMeiBellMsgFormat.publish(151, VideoPlayerActivity.deviceID, new byte[]{0});
        }
        AppContext.unsubscribe(sb, VideoPlayerActivity.deviceID + "/AudioDev");
    }
}
