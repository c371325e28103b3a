/*
 * Shows one recorded door-view event: a still picture, and for video events, start and stop
 * controls. onCreate reads the paths, start time, device id and a video flag from the bundle
 * stored under BUNDLE_KEY, draws the picture, and enables the controls when the flag is true. If
 * CloudStorageMessageFragment.isFileDownloaded is false, it shows a waiting dialog and starts an
 * AppMonitor. A receiver for the "FILEISDOWNLOADED" action is registered in onCreate and
 * unregistered in onDestroy. Playback runs on two Timers: a VideoFrameTask scheduled once and a
 * ShowTimeTask that runs every second. Both are stopped by stopPlay on pause and on home.
 */
package com.telraria.smarthome.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;
import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;
import com.telraria.smarthome.ui.view.VideoPlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.WaitFileTimeOutListener;
import unnamed.DownloadReceiver;
import unnamed.StartVideoClickListener2;
import unnamed.StopPlayClickListener2;
import unnamed.VideoFrameTask;
import unnamed.ShowTimeTask;
import unnamed.VideoPlayerHandler;

public class DoorViewVideoPlayActivity extends UnifyTextSizeAppCompatActivity {

    public VideoPlayerView mPlayVideoView;
    public ImageView mIvStartVideo, mIvStopVideo;

    public TextView mTvStartVideo, mTvStopVideo, mTvTime;
    public final boolean DEBUG = true;

    final static public String TAG = "VideoPlayerActivity";

    static public final int UPDATE = 8001, START = 8002, STOP = 8007 , TIMEUPDATE = 8004;
    public int front = 0;
    /**
     * The receive buffer holds 65536 bytes.
     */
    public byte[] revBuffer = new byte[1024 * 64];
    public static final int FILE_IS_DOWNLOADED = 1;
    public long videoTime = 0;
    public int delay = 0;

    /**
     * The Handler is bound to the looper of the thread that builds the activity, which is the main
     * thread.
     */
    public Handler mHandler = new Handler(new VideoPlayerHandler(this));
    public String videoPath;
    public String picturePath;
    public long videoStartTime;
    public String deviceId;
    public Context mContext;
    public ProgressBar videoPlayProgressBar;
    public Timer timerVideoPlay;
    public TimerTask taskVideoPlay;

    public AppMonitor waitFileDownloadFeedBack;

    // Wait4aWhileFragment waiting animation
    public Wait4aWhileFragment wait4aWhilefragment;
    public BroadcastReceiver mBroadcastReceiver;
    public IntentFilter filter;

    public Timer timerShowTime;
    public TimerTask taskShowTime;

    public Bitmap bitmap;

    public static final String BUNDLE_KEY = "bundle_key";
    public static final String KEY_VIDEO_PATH = "key_video_path";
    public static final String KEY_PICTURE_PATH = "key_picture_path";
    public static final String KEY_VIDEO_START_TIME = "key_video_start_time";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_VIDEO_MSG_FLAG = "key_video_msg_flag";

    public ActionBar actionBar;
    public EventType bartitlecode;

    /**
     * Chooses the action bar title.
     */
    private static enum EventType {
        EVENT_VIDEO, EVENT_PICTURE,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Log.i(TAG, "oncreate");

        mContext = DoorViewVideoPlayActivity.this;

        mPlayVideoView = (VideoPlayerView) findViewById(R.id.vv_peephole);
        mIvStartVideo = (ImageView) findViewById(R.id.video_start);
        mIvStopVideo = (ImageView) findViewById(R.id.video_stop);
        mTvStartVideo = (TextView) findViewById(R.id.video_start_TV);
        mTvStopVideo = (TextView) findViewById(R.id.video_stop_TV);
        mTvTime = (TextView) findViewById(R.id.currrent_time);
        videoPlayProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        wait4aWhilefragment = Wait4aWhileFragment.newInstance(1);
        wait4aWhilefragment.setCancelable(false);

        // Create a new monitor
        waitFileDownloadFeedBack = new AppMonitor(3000);
        // The listener holds this activity.
        waitFileDownloadFeedBack.setOnTimeOutListener(new WaitFileTimeOutListener(this));

        // register broadcast
        filter = new IntentFilter();
        // The action string must match the one used by the sender of the broadcast.
        filter.addAction("FILEISDOWNLOADED");
        mBroadcastReceiver = new DownloadReceiver(this);
        mContext.registerReceiver(mBroadcastReceiver, filter);


        int[] deviceWidth = Utils.getScreenSize(mContext);
        // Camera resolution is about 4:3
        ViewGroup.LayoutParams cameraLayoutParam = mPlayVideoView.getLayoutParams();
        // The view keeps a 4:3 ratio from the screen width; for example, a width of 1080 gives a
        // height of 1080 / 4 * 3 = 810.
        cameraLayoutParam.height = (int) ((float) deviceWidth[0] / 4 * 3);
        cameraLayoutParam.width = deviceWidth[0];
        mPlayVideoView.setLayoutParams(cameraLayoutParam);
        mPlayVideoView.setPix(cameraLayoutParam.width, cameraLayoutParam.height);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The caller must supply this bundle, as DoorViewMessageActivity does; without it, the
        // next line fails on null.
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        videoPath = bundle.getString(KEY_VIDEO_PATH);
        picturePath = bundle.getString(KEY_PICTURE_PATH);
        videoStartTime = bundle.getLong(KEY_VIDEO_START_TIME);
        deviceId = bundle.getString(KEY_DEVICE_ID);
        boolean flag = bundle.getBoolean(KEY_VIDEO_MSG_FLAG);


        // The waiting dialog and the monitor are used only while the static flag says the file is
        // not yet downloaded; the monitor is marked not stopped before update is called.
        if (!CloudStorageMessageFragment.isFileDownloaded) {
            if (null != wait4aWhilefragment) {
                wait4aWhilefragment.show(getSupportFragmentManager(), TAG);
                // wake up monitor
                waitFileDownloadFeedBack.setStopedFalse();
                waitFileDownloadFeedBack.update();
            }
        }

        // This exact picture path string means the bundled asset image is drawn instead of a file.
        if ("camera init fail".equals(picturePath)) {
            try {
                InputStream assetStream = getResources().getAssets().open("camera_init_fail.png");
                try {
                    mPlayVideoView.myDraw(BitmapFactory.decodeStream(assetStream));
                } finally {
                    // The stream is closed even if decoding throws; an IOException is printed and
                    // nothing is drawn.
                    assetStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            mPlayVideoView.myDraw(BitmapFactory.decodeFile(picturePath));
        }

        // Video mode resets the position counters, and stop stays disabled until play starts.
        if (flag) {
            front = 0;
            videoTime = 0;
            videoPlayProgressBar.setVisibility(View.VISIBLE);
            mIvStopVideo.setEnabled(false);
            mIvStartVideo.setEnabled(true);
            bartitlecode = EventType.EVENT_VIDEO;
            mIvStartVideo.setOnClickListener(new StartVideoClickListener2(this));
            mIvStopVideo.setOnClickListener(new StopPlayClickListener2(this));

        } else {
            videoPlayProgressBar.setVisibility(View.VISIBLE);
            mIvStopVideo.setVisibility(View.INVISIBLE);
            mIvStartVideo.setVisibility(View.INVISIBLE);
            mTvStartVideo.setVisibility(View.INVISIBLE);
            mTvStopVideo.setVisibility(View.INVISIBLE);
            videoPlayProgressBar.setVisibility(View.INVISIBLE);
            bartitlecode = EventType.EVENT_PICTURE;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This depends on bartitlecode, which onCreate set.
        initActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Timers are stopped before the screen closes.
                stopPlay();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoPlayerActivity");
        Log.i(TAG, "onResume");
        mIvStopVideo.setEnabled(false);
        // A cached frame is redrawn when the screen comes back.
        if (null != bitmap) {
            mPlayVideoView.myDraw(bitmap);
        }
        Log.e(TAG, "onresume end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("VideoPlayerActivity");
        // Both timers are stopped while the screen is not in the foreground.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        mContext.unregisterReceiver(mBroadcastReceiver);
        stopVideoPlayTimerTask();
        stopShowTimeTask();
    }

    public final void stopPlay() {

        mIvStopVideo.setEnabled(false);
        mIvStartVideo.setEnabled(true);

        stopVideoPlayTimerTask();
        stopShowTimeTask();
        videoTime -= 1000;
    }

    public void stopVideoPlayTimerTask() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null and
        // the start methods build new ones.
        if (null != timerVideoPlay) {
            timerVideoPlay.cancel();
            timerVideoPlay = null;
        }

        if (null != taskVideoPlay) {
            taskVideoPlay.cancel();
            taskVideoPlay = null;
        }
    }

    public void startVideoPlayTimertask() {
        // If both objects exist, the task counts as already running and nothing is scheduled
        // again.
        if ((null != timerVideoPlay) && (null != taskVideoPlay)) {
            Log.i(TAG, "startTimertask is already working");
            return;
        }

        if (null == timerVideoPlay) {
            timerVideoPlay = new Timer();
        }

        // delay is reset before each new run.
        delay = 0;

        if (null == taskVideoPlay) {
            taskVideoPlay = new VideoFrameTask(DoorViewVideoPlayActivity.this);
        }

        if (null != taskVideoPlay && null != timerVideoPlay) {
            // The task runs once, right away, on the Timer's background thread.
            timerVideoPlay.schedule(taskVideoPlay, 0);
        }
    }

    public void startShowTimeTask() {
        // check if the show time task is already running
        if ((null != timerShowTime) && (null != taskShowTime)) {
            Log.i(TAG, "taskShowTime is already working");
            return;
        }

        if (null == timerShowTime) {
            timerShowTime = new Timer();
        }

        if (null == taskShowTime) {
            taskShowTime = new ShowTimeTask(DoorViewVideoPlayActivity.this);
        }

        if ((null != taskShowTime) && (null != timerShowTime)) {
            // The task runs right away and then every 1000 ms, on the Timer's thread rather than
            // the UI thread.
            timerShowTime.schedule(taskShowTime, 0, 1 * 1000);
        }
    }

    public void stopShowTimeTask() {
        if (null != timerShowTime) {
            timerShowTime.cancel();
            timerShowTime = null;
        }

        if (null != taskShowTime) {
            taskShowTime.cancel();
            taskShowTime = null;
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        int opt = actionBar.getDisplayOptions();
        opt |= ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
        actionBar.setDisplayOptions(opt, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
        // Any value other than the two named events falls through to the real-time video title.
        if (bartitlecode.equals(EventType.EVENT_PICTURE)) {
            actionBar.setTitle(getString(R.string.event_picture));
        } else if (bartitlecode.equals(EventType.EVENT_VIDEO)) {
            actionBar.setTitle(getString(R.string.event_video));
        } else {
            actionBar.setTitle(getString(R.string.real_time_video));
        }

        // The subtitle shows the device id from the bundle.
        actionBar.setSubtitle(deviceId);
    }
}
