/*
 * Each start takes the shared CPU wake lock, then either stops at once when alarm sound is
 * switched off or starts playback and schedules the KILLER message that ends the ring. A player
 * starts only once, and repeated starts just restart the ring timer. onDestroy undoes it all: the
 * pending message, the player, the vibration and the wake lock.
 */
package com.telraria.smarthome.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.constant.DeviceParamConstantValue;
import com.telraria.smarthome.db.bean.MessageAbstract;

import unnamed.AlarmKillerHandler;
import unnamed.KlaxonErrorListener;

/**
 * The alarm ring (action com.telraria.smarthome.common.ALARM_ALERT, extra "ALARM_INTENT_EXTRA" =
 * the MessageAbstract). It loops the chosen sound (AppConfig sound, else the system alarm tone,
 * else the bundled dingdong), vibrates when set, and stops itself after the device's ring time
 * (message 1000 to AlarmKillerHandler) or when stopped by the alarm screen.
 */
public class AlarmKlaxon extends Service {
    public static final String TAG = "AlarmKlaxon";
    /**
     * The what code of the delayed stop message; removal and sending both use it, so at most one
     * stop is pending.
     */
    public static final int KILLER = 1000;
    /**
     * Waits 500 ms, then vibrates for 500 ms; with repeat index 0 the pattern loops until cancel.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{500, 500};

    public MediaPlayer mMediaPlayer;
    public Vibrator mVibrator;
    /**
     * No looper is given, so it uses the creating thread's looper, the main thread for a service.
     */
    public final Handler mHandler = new Handler(new AlarmKillerHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Taken before the early return too; stopSelf leads to onDestroy, which releases it.
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
        AppConfig config = AppConfig.getAppConfig(getApplicationContext());
        if (config.getAlarmClose()) {
            Log.i(TAG, "alarm sound is closed");
            stopSelf();
            return START_NOT_STICKY;
        }
        String deviceId = null;
        if (intent != null) {
            MessageAbstract msg = intent.getParcelableExtra("ALARM_INTENT_EXTRA");
            if (msg != null && msg.getDevice() != null) {
                deviceId = msg.getDevice().getFeedId();
            }
        }
        // Index 0 when no device id is known, else the device's stored choice; e.g. a stored
        // choice of 2 picks RingingTime_TIME[2] seconds.
        int ringSeconds = DeviceParamConstantValue.RingingTime_TIME[deviceId == null ? 0 : config.getRingTime(deviceId)];
        play(config);
        // A new start drops the earlier pending stop, so the ring lasts ringSeconds from the
        // latest start.
        mHandler.removeMessages(KILLER);
        mHandler.sendEmptyMessageDelayed(KILLER, ringSeconds * 1000L);
        return START_NOT_STICKY;
    }

    private void play(AppConfig config) {
        // Already playing: a repeated alert must not start a second player.
        if (mMediaPlayer != null) {
            return;
        }
        if (config.getVibrate()) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                mVibrator.vibrate(VIBRATE_PATTERN, 0);
            }
        }
        MediaPlayer player = new MediaPlayer();
        player.setOnErrorListener(new KlaxonErrorListener(this));
        try {
            String sound = config.getSound();
            // A stored sound wins; otherwise the default alarm tone, and if there is none, the
            // bundled raw resource.
            Uri uri = sound != null ? Uri.parse(sound)
                    : RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            if (uri == null) {
                uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dingdong);
            }
            player.setDataSource(this, uri);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
            // Set only after start succeeds, so a failed setup leaves the field null and a later
            // start can try again.
            mMediaPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "alarm sound failed to play", e);
            // Nothing else holds the failed player, so it is released here.
            player.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(KILLER);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        AlarmAlertWakeLock.releaseCpuLock();
    }
}
