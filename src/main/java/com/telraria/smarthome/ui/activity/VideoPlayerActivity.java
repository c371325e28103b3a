/*
 * Shows one event's picture and plays its video, either by replaying a stored file or by drawing a
 * live stream. onCreate reads the "message" bundle, draws the picture and picks the mode from
 * isrealTime. Replay builds a VideoPlayer in startVideo. Live mode registers VideoPlayerReceiver
 * and an AppMonitor, then draws each record passed to appendFileArrived. Screen changes are sent
 * as numbered messages to a handler backed by VideoPlayerMessageHandler: 8001 after each frame,
 * 8003 after the first frame, 8004 every second, 8006 to stop and 8007 in onDestroy. Static
 * fields, together with MqttCallbackHandler.isRealTime, carry state shared with code outside the
 * activity: the flag is set as the mode starts and cleared in onDestroy.
 */
package com.telraria.smarthome.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.observe.IStateMessageObserver;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;
import com.telraria.smarthome.ui.view.VideoPlayerView;
import com.telraria.smarthome.videoPlay.VideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import unnamed.AudioRecordDialogManager;
import unnamed.AudioRecordTask;
import unnamed.BellClickListener;
import unnamed.BellFormatClickListener;
import unnamed.OpenSettingsListener;
import unnamed.SpeakerToggleListener;
import unnamed.StartVideoClickListener;
import unnamed.StopPlayClickListener;
import unnamed.TalkTouchListener;
import unnamed.VideoPlayerListener;
import unnamed.VideoPlayerMessageHandler;
import unnamed.VideoPlayerReceiver;
import unnamed.VideoPlayerTimeOutListener;
import unnamed.WebrtcNoiseSuppressor;

/**
 * Plays one event's video. With isrealTime=false (replay) the stored .data file of the message is
 * drawn through VideoPlayer; with isrealTime=true (live view) the records that arrive through the
 * MSG_ARRIVED broadcast are drawn as they come, and J/H devices get talk, listen and the lock
 * buttons. The bundle "message" carries deviceid, videopath, delmessage (picture path), messageid,
 * timeslot, pictureSize and isrealTime.
 */
public class VideoPlayerActivity extends UnifyTextSizeAppCompatActivity implements IStateMessageObserver {
    public static final String TAG = "VideoPlayerActivity";

    /**
     * Picks the action bar title; setBarTitle also stores it in bartitlecode.
     */
    public enum BarTitleCode {EVENT_VIDEO, EVENT_PICTURE, REAL_TIME_VIDEO}

    /** Live view without a frame for this long stops the play. */
    public static final int LIVE_VIDEO_TIMEOUT = 20 * 1000;
    /**
     * Used by both the AudioTrack and the AudioRecord. At 16-bit mono that is 16000 bytes a
     * second.
     */
    public static final int AUDIO_SAMPLE_RATE = 8000;

    /**
     * Static, so each new player overwrites the device id seen by code that reads it from outside.
     */
    public static String deviceID;
    public static boolean isRecording = false;
    /**
     * Static and created only when null, so one track is shared by every later call and later
     * screen.
     */
    public static AudioTrack audioTrack;
    public static WebrtcNoiseSuppressor webrtcNS;
    public static int createStatus;
    public static double decibelLevel;

    public Context mContext;
    public Handler mHandler;

    public boolean isreal;
    public boolean isStoped = false;
    public boolean isListening = false;
    public boolean isPlaying = false;
    /**
     * Only the first decoded frame sends 8003 and starts timeTick.
     */
    public boolean isFirstAppend = true;
    public boolean isPlayInfoShow = false;

    public AppMonitor videoPlayMonitor;
    public MessageAbstract Hmsg;
    public Deviceinfo device;
    public String pic_path;
    public String videoPath;
    public Bitmap bitmap;
    public int front = 0;
    public int timeplay_count = 0;
    public int videoPlayBackTime = 0;
    public long videoTime = 0;
    /**
     * Bytes of every live record, including non-frame ones. It is added to pictureDataTraffic, the
     * bundle's pictureSize, for the traffic label.
     */
    public int videoDataTraffic = 0;
    public int pictureDataTraffic = 0;

    public ActionBar actionBar;
    public BarTitleCode bartitlecode;
    public VideoPlayerView mPlayVideoView;
    public ProgressBar videoPlayProgressBar;
    public ImageView mIvStartVideo, mIvStopVideo;
    public TextView mTvStartVideo, mTvStopVideo, mTvTime, mTvConnectionTip, mTvReceivePacketInfo,
            mTvTransmissionType, mTvDataTraffic, mTvLongTimePlayWarning, mTvStartListen, mTvStartTalk;
    public View mLlLockAndTalk;

    public PeepHoleMsgFormat mPeepHoleMsgFormat;
    public DoorBellMsgFormat mDoorBellMsgFormat;
    public CrystalBellMsgFormat mCrystalBellMsgFormat;
    public MeiBellMsgFormat mMeiBellMsgFormat;

    public AudioRecordDialogManager dialogManager;
    public AudioRecord audioRecord;
    /**
     * Filled in by startRecord and kept on the activity, which AudioRecordTask is given.
     */
    public int state1;
    public int bufferSize1;

    public VideoPlayer videoPlayer;
    public VideoPlayerReceiver videoPlayerReceiver;

    /** Live view: one 8004 tick a second while frames are shown. */
    public final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(8004);
            // Reposts itself every 1000 ms until removeCallbacks is called. That happens in
            // stopPlay, on state messages 129 and 130, and in onDestroy.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mContext = this;
        // Built on the main thread without a looper argument, so the handler runs on the main
        // looper and passes its messages to VideoPlayerMessageHandler.
        mHandler = new Handler(new VideoPlayerMessageHandler(this));
        actionBar = getSupportActionBar();

        mPlayVideoView = (VideoPlayerView) findViewById(R.id.vv_peephole);
        videoPlayProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mIvStartVideo = (ImageView) findViewById(R.id.video_start);
        mIvStopVideo = (ImageView) findViewById(R.id.video_stop);
        mTvStartVideo = (TextView) findViewById(R.id.video_start_TV);
        mTvStopVideo = (TextView) findViewById(R.id.video_stop_TV);
        mTvTime = (TextView) findViewById(R.id.currrent_time);
        mTvConnectionTip = (TextView) findViewById(R.id.connection_tip);
        mTvReceivePacketInfo = (TextView) findViewById(R.id.receive_packet_info);
        mTvTransmissionType = (TextView) findViewById(R.id.transmission_type);
        mTvDataTraffic = (TextView) findViewById(R.id.data_traffic);
        mTvLongTimePlayWarning = (TextView) findViewById(R.id.long_time_play_warning);
        mTvStartListen = (TextView) findViewById(R.id.start_listen);
        mTvStartTalk = (TextView) findViewById(R.id.start_talk);
        mLlLockAndTalk = findViewById(R.id.ll_lock_and_talk);
        // Sized as DoorViewVideoPlayActivity does: the screen's width, 4:3.
        int[] screen = Utils.getScreenSize(this);
        ViewGroup.LayoutParams params = mPlayVideoView.getLayoutParams();
        params.width = screen[0];
        // The height is 3/4 of the width; for example, a 1080-pixel screen width gives 810.
        params.height = (int) ((float) screen[0] / 4 * 3);
        mPlayVideoView.setLayoutParams(params);
        mPlayVideoView.setPix(params.width, params.height);

        Bundle bundle = getIntent().getBundleExtra("message");
        deviceID = bundle.getString("deviceid");
        videoPath = bundle.getString("videopath");
        pic_path = bundle.getString("delmessage");
        pictureDataTraffic = bundle.getInt("pictureSize");
        isreal = bundle.getBoolean("isrealTime");
        // The message may not be found. startVideo then uses the current time as the start.
        Hmsg = new MessageAbstractDao(this).getMessageById(bundle.getInt("messageid"));
        device = DeviceListManager._instance.getDeviceBySn(deviceID);

        mIvStartVideo.setOnClickListener(new StartVideoClickListener(this));
        mIvStopVideo.setOnClickListener(new StopPlayClickListener(this));
        // The event's picture is drawn first, as a still, in both modes.
        if (pic_path != null) {
            mPlayVideoView.myDraw(BitmapFactory.decodeFile(pic_path));
        }

        // Registered in both modes, but onStateMessageReceived ignores everything while replaying.
        StateMessageReceivedSubject.getInstance().addObserver(this);
        if (isreal) {
            startLiveView();
        } else {
            MqttCallbackHandler.isRealTime = false;
            mTvConnectionTip.setVisibility(View.INVISIBLE);
            mLlLockAndTalk.setVisibility(View.GONE);
            // File.length returns 0 for a missing file, so an absent or empty video leaves a
            // picture-only screen with the play controls hidden.
            if (isVideoStored()) {
                setBarTitle(BarTitleCode.EVENT_VIDEO);
                setUIStartEnable();
            } else {
                setBarTitle(BarTitleCode.EVENT_PICTURE);
                mIvStartVideo.setVisibility(View.INVISIBLE);
                mIvStopVideo.setVisibility(View.INVISIBLE);
                mTvStartVideo.setVisibility(View.INVISIBLE);
                mTvStopVideo.setVisibility(View.INVISIBLE);
                videoPlayProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isVideoStored() {
        return videoPath != null && new File(videoPath).length() > 0;
    }

    private void setBarTitle(BarTitleCode code) {
        bartitlecode = code;
        if (actionBar == null) {
            return;
        }
        switch (code) {
            case EVENT_VIDEO:
                actionBar.setTitle(getString(R.string.event_video));
                break;
            case EVENT_PICTURE:
                actionBar.setTitle(getString(R.string.event_picture));
                break;
            default:
                actionBar.setTitle(getString(R.string.real_time_video));
                break;
        }
    }

    /** Live view: frames come through VideoPlayerReceiver; no frame for LIVE_VIDEO_TIMEOUT stops. */
    private void startLiveView() {
        // This flag is shared with the MQTT handler and stays true until onDestroy.
        MqttCallbackHandler.isRealTime = true;
        isStoped = false;
        setBarTitle(BarTitleCode.REAL_TIME_VIDEO);
        mIvStartVideo.setEnabled(false);
        mIvStopVideo.setEnabled(true);
        mTvConnectionTip.setVisibility(View.VISIBLE);
        mTvConnectionTip.setText(R.string.connecting_device);
        videoPlayProgressBar.setVisibility(View.INVISIBLE);
        mTvTime.setVisibility(View.INVISIBLE);

        videoPlayerReceiver = new VideoPlayerReceiver(this);
        // "PACKETINFO", the NAT-info reply and arriving MQTT messages all go to one receiver.
        IntentFilter filter = new IntentFilter("PACKETINFO");
        filter.addAction(MqttCallbackHandler.GET_DEVICE_NET_INFO_OK);
        filter.addAction(MqttCallbackHandler.MSG_ARRIVED);
        registerReceiver(videoPlayerReceiver, filter);

        videoPlayMonitor = new AppMonitor(LIVE_VIDEO_TIMEOUT);
        videoPlayMonitor.setOnTimeOutListener(new VideoPlayerTimeOutListener(this));
        // update() is called here and again for each record in appendFileArrived, so the timeout
        // count starts before any frame arrives.
        videoPlayMonitor.update();
        // The device's NAT answer may have come before this screen listened: ask for the stream now.
        if (MqttCallbackHandler.isGetNetInfoOk) {
            // The receiver is called directly with a made-up intent, as if the broadcast had just
            // arrived.
            videoPlayerReceiver.onReceive(this, new Intent(MqttCallbackHandler.GET_DEVICE_NET_INFO_OK));
        }

        // Only feed ids starting with J or H get the talk, listen and lock controls.
        if (deviceID.startsWith("J") || deviceID.startsWith("H")) {
            mLlLockAndTalk.setVisibility(View.VISIBLE);
            dialogManager = new AudioRecordDialogManager(this);
            mTvStartTalk.setOnTouchListener(new TalkTouchListener(this));
            mTvStartListen.setOnClickListener(new SpeakerToggleListener(this));
            findViewById(R.id.open_lock).setOnClickListener(new BellClickListener(this));
            findViewById(R.id.close_lock).setOnClickListener(new BellFormatClickListener(this));
        } else {
            mLlLockAndTalk.setVisibility(View.GONE);
        }
    }

    /** Replay of the stored video from its start; the start button calls it. */
    public void startVideo() {
        // A running player is stopped first, so two players never draw at once.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        // Replay time starts from the message's stored time.
        long start = Hmsg != null ? Hmsg.getTime().getTime() : System.currentTimeMillis();
        videoPlayer = new VideoPlayer(videoPath, start, new VideoPlayerListener(this));
        mIvStartVideo.setEnabled(false);
        mIvStopVideo.setEnabled(true);
        videoPlayProgressBar.setVisibility(View.VISIBLE);
        videoPlayProgressBar.setProgress(0);
        mTvTime.setVisibility(View.VISIBLE);
        videoPlayer.start();
    }

    /** Live view: hands over to 8006 (unsubscribe or close the socket, accounting); replay: stops the player. */
    public void stopPlay() {
        // Live view hands over to the handler; replay stops the player and re-enables start.
        if (isreal) {
            mHandler.removeCallbacks(timeTick);
            mHandler.sendEmptyMessage(8006);
        } else {
            if (videoPlayer != null) {
                videoPlayer.stop();
            }
            setUIStartEnable();
        }
    }

    public void setUIStartEnable() {
        mIvStartVideo.setEnabled(true);
        mIvStopVideo.setEnabled(false);
    }

    /**
     * One record of live video: "00dc", a 4-byte little-endian size, then the JPEG. The header
     * ("mjpg") and the end mark ("end ") are only counted.
     */
    public void appendFileArrived(byte[] content) {
        // Fewer than 8 bytes cannot hold the 4-byte tag and the 4-byte size.
        if (content == null || content.length < 8) {
            return;
        }
        // Traffic and the timeout are updated before the tag check, so header and end records also
        // keep the live view from timing out.
        videoDataTraffic += content.length;
        if (videoPlayMonitor != null) {
            videoPlayMonitor.update();
        }
        String tag = new String(content, 0, 4);
        if (!tag.equals("00dc")) {
            Log.d(TAG, "[VIDEO]record " + tag);
            return;
        }
        // For example, size bytes 10 27 00 00 read as 0x2710 = 10000. A 10008-byte record holds
        // exactly that frame and passes the check below.
        int size = ByteBuffer.wrap(content, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // A size that is zero, negative or larger than the bytes after the header is dropped, so
        // decodeByteArray never reads past the array.
        if (size <= 0 || size > content.length - 8) {
            Log.d(TAG, "[VIDEO]bad frame size " + size);
            return;
        }
        Bitmap frame = BitmapFactory.decodeByteArray(content, 8, size);
        // A JPEG that does not decode is skipped and leaves the last shown bitmap in place.
        if (frame == null) {
            return;
        }
        bitmap = frame;
        if (isFirstAppend) {
            isFirstAppend = false;
            mHandler.sendEmptyMessage(8003);
            mHandler.removeCallbacks(timeTick);
            // Any earlier tick is removed before posting, so only one timeTick loop runs.
            mHandler.postDelayed(timeTick, 1000);
        }
        // Integer division in KB: 300000 + 51200 bytes gives 351200 / 1024 = 342, shown as
        // "342KB".
        mTvDataTraffic.setText((videoDataTraffic + pictureDataTraffic) / 1024 + "KB");
        Message msg = Message.obtain(mHandler, 8001);
        mHandler.sendMessage(msg);
    }

    /** Creates the static AudioTrack for the device's sound: 8 kHz mono PCM16. */
    public void playAudio() {
        // The buffer is never below 1600 bytes, which is 800 samples or 100 ms at 8 kHz 16-bit
        // mono.
        int minSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, 1600), AudioTrack.MODE_STREAM);
        }
        try {
            // play() throws IllegalStateException on a track that failed to initialise; this is
            // caught and printed so the screen keeps running.
            audioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** Sets up the recorder (8 kHz mono PCM16) and runs AudioRecordTask, which sends the sound. */
    public void startRecord() {
        // Without RECORD_AUDIO permission nothing is recorded; the dialog offers the settings
        // screen instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            isRecording = false;
            new AlertDialog.Builder(this).setMessage(R.string.record_audio_permission_denied)
                    .setPositiveButton(R.string.yes, new OpenSettingsListener(this))
                    .setNegativeButton(R.string.no, null).show();
            return;
        }
        bufferSize1 = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is not supported. The
        // fallback of 1280 bytes is 640 samples, or 80 ms.
        if (bufferSize1 <= 0) {
            bufferSize1 = 1280;
        }
        // The recorder is reused across presses, and its state is saved before the recording
        // thread starts.
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize1);
        }
        state1 = audioRecord.getState();
        new Thread(new AudioRecordTask(this)).start();
    }

    public short[] bytesToShort(byte[] src) {
        if (src == null) {
            return null;
        }
        // Two little-endian bytes make one sample, so 0x34 0x12 gives 0x1234. An odd last byte is
        // dropped by the halving.
        short[] rst = new short[src.length / 2];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rst);
        return rst;
    }

    public byte[] shortToBytes(short[] src) {
        if (src == null) {
            return null;
        }
        // This is the inverse of bytesToShort: each sample becomes two little-endian bytes.
        byte[] rst = new byte[src.length * 2];
        ByteBuffer.wrap(rst).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src);
        return rst;
    }

    /** Writes the PCM file as a WAV file: the 44-byte RIFF header, then the samples. */
    public void convertPcm2Wav(String pcmPath, String wavPath, int sampleRate, int channels, int bitsPerSample)
            throws IOException {
        FileInputStream in = new FileInputStream(pcmPath);
        FileOutputStream out;
        try {
            // If the output cannot be opened, the input is closed before the exception is
            // rethrown.
            out = new FileOutputStream(wavPath);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            long dataLength = in.getChannel().size();
            // Bytes per second, for example 8000 × 1 × 16 / 8 = 16000.
            int byteRate = sampleRate * channels * bitsPerSample / 8;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts everything after its own 8 bytes: data plus the 36 remaining
            // header bytes.
            header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes());
            // A fmt chunk of 16 bytes, with format 1 for plain PCM.
            header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
            // Block align is the bytes per sample frame, for example 1 × 16 / 8 = 2.
            header.putInt(sampleRate).putInt(byteRate).putShort((short) (channels * bitsPerSample / 8))
                    .putShort((short) bitsPerSample);
            header.put("data".getBytes()).putInt((int) dataLength);
            out.write(header.array());
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the file, which ends the copy.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public void onStateMessageReceived(int messageId, String sourceId, Bundle bundle) {
        // Only live view, and only messages from this screen's device, are handled.
        if (!isreal || sourceId == null || !sourceId.equals(deviceID)) {
            return;
        }
        // 129 with a result: the device could not play (0) or is updating (4); 130: it stopped.
        if (messageId == 129 || messageId == 130) {
            // This stops playback the same way the live branch of stopPlay does.
            mHandler.removeCallbacks(timeTick);
            mHandler.sendEmptyMessage(8006);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StateMessageReceivedSubject.getInstance().removeObserver(this);
        mHandler.removeCallbacks(timeTick);
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        if (videoPlayerReceiver != null) {
            if (isreal) {
                // dispatchMessage runs 8007 right away on this call rather than queueing it, so it
                // completes before the receiver is unregistered.
                mHandler.dispatchMessage(Message.obtain(mHandler, 8007));
            }
            unregisterReceiver(videoPlayerReceiver);
        }
        if (videoPlayMonitor != null) {
            videoPlayMonitor.removeCallbacks();
        }
        // The shared live flag and the recording flag are reset so they do not carry over into the
        // next screen.
        MqttCallbackHandler.isRealTime = false;
        isRecording = false;
        if (audioRecord != null) {
            // The recorder is released and cleared here.
            audioRecord.release();
            audioRecord = null;
        }
    }
}
