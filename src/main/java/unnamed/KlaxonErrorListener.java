/*
 * Handles playback errors of the alarm sound by logging the error, stopping and releasing the
 * player, and clearing the klaxon's player reference.
 */
package unnamed;

import android.media.MediaPlayer;

import com.telraria.smarthome.common.AlarmKlaxon;
import com.telraria.smarthome.common.Log;

/**
 *  media player error listener
 */
public class KlaxonErrorListener implements MediaPlayer.OnErrorListener {

    public final AlarmKlaxon klaxon;

    public KlaxonErrorListener(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.d(AlarmKlaxon.TAG, "Error occurred while playing audio.");
        player.stop();
        player.release();
        this.klaxon.mMediaPlayer = null;
        // Returning true tells MediaPlayer the error was handled, so no completion callback
        // follows.
        return true;
    }
}
