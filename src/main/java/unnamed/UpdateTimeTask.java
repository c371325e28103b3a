package unnamed;

import com.telraria.smarthome.videoPlay.VideoPlayer;

import java.util.TimerTask;

/**
 * Replay clock of VideoPlayer: every UPDATE_TIME_INTERVAL ms it moves the current video time on by
 * that interval and sends message 0 (time update) to the player's handler.
 */
public class UpdateTimeTask extends TimerTask {
    public final VideoPlayer player;

    public UpdateTimeTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.mVideoCurrentTime += player.UPDATE_TIME_INTERVAL;
        player.mHandler.sendEmptyMessage(player.UPDATE_TIME);
    }
}
