/*
 * Keeps the state of one video playback (path, start and current time, current bitmap, listener
 * and a receive buffer) and drives it with two java.util.Timer threads. start() builds fresh
 * timers and tasks, runs the frame task once right away and runs the time task every 200 ms.
 * stop() drops any Handler posts of the frame task and cancels both timers. The tasks and the
 * Handler callback are each given the player itself, so they all work on its public fields.
 */
package com.telraria.smarthome.videoPlay;

import android.graphics.Bitmap;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.VideoFrameReader;
import unnamed.UpdateTimeTask;
import unnamed.VideoPlayerMessageCallback;

public class VideoPlayer {
    public final String TAG = VideoPlayer.class.getSimpleName();
    public final int UPDATE_TIME = 0x0;
    public final int UPDATE_BITMAP = 0x1;
    public final int VIDEO_END = 0x2;
    public final int MAX_PICTURE_SIZE = 65536;
    public final String VIDEO_START_FILE_TAG = "mjpg";
    public final String VIDEO_CONTENT_FILE_TAG = "00dc";
    public final String VIDEO_END_FILE_TAG = "end ";
    public int mFileIndex = 0;
    public final int UPDATE_TIME_INTERVAL = 200;
    public final String TIEM_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * One 65536-byte buffer is allocated per player and reused, not reallocated per frame.
     */
    public byte[] revBuffer = new byte[MAX_PICTURE_SIZE];
    public String mVideoPath;

    public Bitmap mVideoCurrentBitmap;
    public VideoStateListener mStateListener;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so a VideoPlayer must be
     * created on a thread that has a Looper, or this initializer throws.
     */
    public Handler mHandler = new Handler(new VideoPlayerMessageCallback(this));

    public long mVideoStartTime;
    public long mVideoCurrentTime;

    public SimpleDateFormat mTimeFormat;
    public Timer mParseBitmapTimer;
    public Timer mUpdateTimeTimer;
    public TimerTask mUpdateTimeTask;
    public TimerTask mParseBitmapTask;
    public int mDelay;


    public VideoPlayer(String mVideoPath, long mVideoStartTime, VideoStateListener mStateListener) {
        this.mVideoPath = mVideoPath;
        this.mVideoStartTime = mVideoStartTime;
        this.mVideoCurrentTime = mVideoStartTime;
        this.mStateListener = mStateListener;
        mTimeFormat = new SimpleDateFormat(TIEM_FORMAT, Locale.getDefault());
    }


    /**
     * A cancelled Timer can never schedule again, so the fields are nulled and initTimer must
     * build new ones before the next start().
     */
    private void cancelTimer() {
        if (mParseBitmapTimer != null) {
            mParseBitmapTimer.cancel();
            mParseBitmapTimer = null;
        }
        if (mUpdateTimeTimer != null) {
            mUpdateTimeTimer.cancel();
            mUpdateTimeTimer = null;
        }
    }


    /**
     * New task objects are made on every call because a TimerTask that has already been scheduled
     * cannot be scheduled a second time.
     */
    private void initTimer() {
        mParseBitmapTimer = new Timer();
        mUpdateTimeTimer = new Timer();
        mUpdateTimeTask = new UpdateTimeTask(this);
        mParseBitmapTask = new VideoFrameReader(this);
    }




    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public void start(){
        initTimer();
        mParseBitmapTimer.schedule(mParseBitmapTask,0);
        // The first time update runs 200 ms after start, then repeats with a 200 ms delay between
        // runs.
        mUpdateTimeTimer.schedule(mUpdateTimeTask,UPDATE_TIME_INTERVAL,UPDATE_TIME_INTERVAL);

    }
    public void stop(){
        mHandler.removeCallbacks(mParseBitmapTask);
        cancelTimer();

    }
    public void destroy(){



    }


}
