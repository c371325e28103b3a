/*
 * A started service that plays one alarm sound per start command and frees its player when
 * destroyed. onStartCommand ignores a start while the last sound is still playing. Otherwise it
 * frees the finished player and builds a new one from the configured audio URI or a bundled
 * resource. mMediaPlayer is the only state, and onStartCommand, release and onDestroy all share
 * it.
 */
package com.telraria.smarthome.common;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.constant.ConstantValue;

/**
 * The door-viewer ring (action com.telraria.smarthome.common.DOORVIEW_ALARM_ALERT): plays the
 * chosen door-view alarm audio, or the bundled DOORVIEW_ALARM_MUSIC_IDS[1], once per start.
 * DoorViewActivity restarts it every MUSIC_LOOPING_INTERVAL_TIME while a visit lasts
 * (MusicLoopThread) and stops it when the visit ends.
 */
public class DoorViewAlarmKlaxon extends Service {
    public static final String TAG = "DoorViewAlarmKlaxon";

    public MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while the sound is still playing is dropped, so repeated restarts
        // neither overlap nor cut the current play short.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return START_NOT_STICKY;
        }
        // Frees a player that has finished playing before a new one replaces it.
        release();
        String audio = AppConfig.getAppConfig(getApplicationContext()).getDoorViewAlarmAudio();
        // A null setting falls back to the bundled resource, addressed by the package name and the
        // resource id.
        Uri uri = audio != null ? Uri.parse(audio)
                : Uri.parse("android.resource://" + getPackageName() + "/" + ConstantValue.DOORVIEW_ALARM_MUSIC_IDS[1]);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(this, uri);
            player.prepare();
            player.start();
            // Only a player that started is kept. On failure it is released and mMediaPlayer stays
            // null, so the next start tries again.
            mMediaPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "door view alarm failed to play", e);
            player.release();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release();
    }
}
