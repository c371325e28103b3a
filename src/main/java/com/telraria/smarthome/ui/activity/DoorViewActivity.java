/*
 * Receives a door-station video stream as UDP datagrams, rebuilds each frame in one of two 64 KB
 * buffers, records it to a per-device video file and shows it as a bitmap through mHandler.
 * onCreate sets up the screen, Wi-Fi and keyguard locks, the waiting-screen monitors and the
 * receiver threads. handleData sorts each datagram into a buffer and, once a frame's segments are
 * all marked, appendFileBuff1 or appendFileBuff2 passes it to appendFile and appendFileArrived. An
 * "end " chunk runs videoEndAction, which stores the DoorViewMessage and resets the buffers
 * through initBuffer. Buffers, flags, bitmap and message are public fields shared with the handler
 * and helper classes built with this activity.
 */
package com.telraria.smarthome.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.app.MyAdmin_LockScreen;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.manager.DoorViewMessageListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.stunservice.RecvBroadCastRunnable;
import com.telraria.smarthome.ui.view.BackgroundView;
import com.telraria.smarthome.ui.view.VideoPlayerView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DoorViewMessageHandler;
import unnamed.DoorViewTimeOutListener;
import unnamed.ShowWaitingScreenListener;
import unnamed.LockScreenRunnable;
import unnamed.MusicLoopThread;
import unnamed.StringHelper;
import unnamed.UdpVideoReceiver;
import unnamed.VideoViewClickListener;
import unnamed.WaitingScreenOffTimeoutListener;

/**
 * 门口机播放界面
 * 
 */
@SuppressWarnings("deprecation")
public class DoorViewActivity extends UnifyTextSizeActivity {

	// 打印Log，用于调试
	public final String TAG = DoorViewActivity.class.getSimpleName();
	
	// 消息类型
	public static final int UPDATE = 1;
	public static final int MODIFY_BRIGHTNESS = 2;
	public static final int VIDEO_START = 3;
	public static final int VIDEO_OVER = 4;
	public static final int MUSIC_LOOPING = 5;
	
	//标记接收到的数据包是否结束，结束标志是msb接近于1000...0，因此大于127的是最后一帧。
	public static final int RECEIVE_FLAG_LENGTH = 9;
	// 接收到的包序号，用来计算是否是同一帧的数据。
	public int lastPacketId1 = -1;
	/**
	 * Together with lastPacketId1, holds the frame id each buffer is collecting; -1 means none,
	 * and because ids are built from two unsigned bytes (0 to 65535) no packet ever matches it.
	 */
	public int lastPacketId2 = -1;
	//用来区分采用的是哪个缓冲区
	public byte previousBuff = 0;
	
	//每帧大小不会超过64KB。
	public static final int BUFFER_SIZE = 65536;
	
	/**
	 * Two frames can be rebuilt at once; segment n of a frame lands at offset n*1024, so segments
	 * 0 to 63 exactly fill the 65536 bytes.
	 */
	public byte[] buffer1 = new byte[BUFFER_SIZE];
	public byte[] buffer2 = new byte[BUFFER_SIZE];
	/**
	 * Receipt map per buffer: byte 0 holds the last segment id once the end-flagged segment
	 * arrives, and bytes 1 to 8 hold one bit per segment (segment n at byte n/8+1, bit n%8), which
	 * is why the length is 9 and segment ids stop at 63.
	 */
	public byte[] hasReceive1 = new byte[RECEIVE_FLAG_LENGTH];
	public byte[] hasReceive2 = new byte[RECEIVE_FLAG_LENGTH];
	
	public boolean buffFinish1 = false;
	public boolean buffFinish2 = false;
	/**
	 * Set while a buffer is claimed for an unfinished frame; cleared only when that frame is
	 * delivered, so the next new frame id can take the buffer.
	 */
	public boolean bufferInUse1 = false;
	public boolean bufferInuse2 = false;
	/**
	 * True until the first datagram of a transmission arrives; videoEndAction sets it back so the
	 * next datagram starts a new recording.
	 */
	public boolean isFirstPacket = true;

	public File videoFile;
	
	public boolean VIDEO_END;
	// UI消息对应的handler，用于处理UI更新线程与UI线程之间的消息处理逻辑
	public Handler mHandler = new Handler(new DoorViewMessageHandler(this));
	// 视频播放控件	
	public VideoPlayerView view;
	
	/**
	 * Set on each new transmission so the first decoded frame is also saved as the message's
	 * picture, then cleared.
	 */
	public boolean firstPictureArrived = false;
	public boolean videoEndFlag = false;
	public InputStream is;
	public DataInputStream dis;
	public Socket socket = null;
	public Bitmap bitmap;
	public RecvBroadCastRunnable r;
	
	public PowerManager.WakeLock wl;
	public KeyguardManager.KeyguardLock kl;
	public PowerManager pm;
	public KeyguardManager km;
	public WifiManager.MulticastLock multicastLock;
	public Context mContext;

	public ComponentName componentName;
	public DevicePolicyManager policyManager;
	
	public DoorViewMessage message;
	public Intent alarmIntent;

	// 用于检测从播放视频到显示等待画面的延时监控器
	public AppMonitor myMonitor;
	public AppMonitor showLastPicMonitor;//用于延时显示结束画面
	public AppMonitor.OnTimeOutListener lastPicShowEndMonitor = new ShowWaitingScreenListener(this);
	
	public TimerTask taskChangeWaitingPicture; //启动换图定时器的相关变量
	public Timer timerChangeWaitingPicture;
	
	public Runnable runLockScreen = new LockScreenRunnable(this);
	
	/**
	 * Wall-clock milliseconds of the previously appended frame; 0 means none yet, which makes
	 * appendFile write a zero interval.
	 */
	public long preFrameTime = 0;
	public long currentFrameTime = 0;
	
	public final int MUSIC_LOOPING_INTERVAL_TIME = 3000;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		//当设备的配置信息发生变化的时候，调用这个函数，这里强制这个Activity只能为横屏状态
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public BackgroundView backgroundView;
	/** 显示等待屏保图片；
	 *  隐藏视频播放控件view
	 */
	public final void showWaitingPicture(){
		backgroundView.setVisibility(View.VISIBLE);
		backgroundView.startAnim();
		view.setVisibility(View.GONE);
	}
	
	/**
	 * 显示视频窗口，关闭背景图片，
	 * 
	 */
	public final void showMyView(){
		backgroundView.stopAnim();
		backgroundView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 关屏时，显示资源文件中的等待图片。
	 */
	public final void showWaitingScreenOff(){
		// Any language code containing "en" picks no_video.jpg, all others no_video_0.jpg; if the
		// asset can't be read, bitmap keeps its previous value and UPDATE is still posted.
		String language = Locale.getDefault().getLanguage();
		backgroundView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		InputStream assetStream = null;
		try{
			if (language.contains("en")) {
				assetStream = getAssets().open("no_video.jpg");
			} else {
				assetStream = getAssets().open("no_video_0.jpg");
			}
			bitmap = BitmapFactory.decodeStream(assetStream);
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if (assetStream != null) {
				try {
					assetStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mHandler.sendEmptyMessage(UPDATE);
	}
	
	/**
	 * 接收视频
	 */
	private void startReceive(){
		// The receiver is built with this activity and runs on its own thread at top priority.
		UdpVideoReceiver receivePictureThread = new UdpVideoReceiver(this);
		receivePictureThread.setPriority(Thread.MAX_PRIORITY);
        receivePictureThread.start();
	}
	
    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮		
        
        // Waiting mode 0 means a blanked screen: the user is asked to activate MyAdmin_LockScreen
        // as device admin if it isn't already, and myMonitor later gets
        // WaitingScreenOffTimeoutListener; other modes show a picture slideshow.
        if (AppConfig.getAppConfig(mContext).getDoorViewWaitingMode() == 0) {
	        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);  
			componentName = new ComponentName(this, MyAdmin_LockScreen.class);
	        if (!policyManager.isAdminActive(componentName)) {
	            Intent intent = new Intent();  
	            intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);  
	            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
	            startActivity(intent);
	        }  
        }
 
        setContentView(R.layout.activity_door_machine);
		
		WifiManager manager=(WifiManager) getSystemService(Context.WIFI_SERVICE);  
		// Wi-Fi normally filters multicast and broadcast frames; holding this lock lets the video
		// packets through until onDestroy releases it.
		multicastLock=manager.createMulticastLock("multicastLock");  
		multicastLock.acquire();
		
		mContext=this;
		
		view = (VideoPlayerView) this.findViewById(R.id.doormachine);
		backgroundView = (BackgroundView) this.findViewById(R.id.backgroundView);

		// showLastPicMonitor waits 10 s and myMonitor 5 s; appendFileArrived calls
		// myMonitor.update() on every assembled frame.
		showLastPicMonitor = new AppMonitor(1000 * 10);
		// 用于检测从播放视频到显示等待画面的延时监控器
		myMonitor = new AppMonitor(1000 * 5);
		if (AppConfig.getAppConfig(mContext).getDoorViewWaitingMode() == 0) {
			myMonitor.setOnTimeOutListener(new WaitingScreenOffTimeoutListener(this));
		} else {
			myMonitor.setOnTimeOutListener(new DoorViewTimeOutListener(this));

			AppConfig mAppConfig = AppConfig.getAppConfig(mContext);
			
			if (mAppConfig.getDoorViewWaitingPictureSelect() == 0) {
				backgroundView.setAnimIntervalTime(0);
				backgroundView.setScale2FullScreen(true);
				backgroundView.setImagePaths(AppConfig.getAppConfig(mContext).getDoorViewWaitingPicturePaths());
			} else {
				int animIntervalTime = 0;
				// The stored index maps to an interval: 0 gives 0, 1 gives 10 s, 2 gives 20 s, 3
				// gives 60 s; any other value leaves 0.
				switch (mAppConfig.getDoorViewWaitingPictureAnimationIntervalTime()) {
				case 0:
					animIntervalTime = 0;
					break;
				case 1:
					animIntervalTime = 10 * 1000;
					break;
				case 2:
					animIntervalTime = 20 * 1000;
					break;
				case 3:
					animIntervalTime = 60 * 1000;
					break;
				}
				int animTime = 0;
				// Index 0, 1 and 2 give 500, 1000 and 1500 ms; any other value gives 1 ms.
				switch (mAppConfig.getDoorViewWaitingPictureAnimationTime()) {
				case 0:
					animTime = 500;
					break;
				case 1:
					animTime = 1000;
					break;
				case 2:
					animTime = 1500;
					break;
				default:
					animTime = 1;
					break;
				}
				backgroundView.setAnimIntervalTime(animIntervalTime);
				// The stored animation index selects the style by ordinal, so it must be below the
				// number of AnimStyle values.
				backgroundView.setAnimStyle(BackgroundView.AnimStyle.values()[mAppConfig.getDoorViewWaitingPictureAnimation()]);
				backgroundView.setAnimTime(animTime);
				backgroundView.setScale2FullScreen(mAppConfig.getDoorViewWaitingPictureScaleFullScreen());
				backgroundView.setImagePaths(AppConfig.getAppConfig(mContext).getDoorViewWaitingPicturePaths());
			}
		}
		
		pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on; wakeUpAndUnlock
		// acquires and releases it on every assembled frame.
		wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"bright");
		km = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard stays disabled for the activity's lifetime and is re-enabled in onDestroy.
		kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
		//首先启动Receiver，等待正确的数据包
		r = new RecvBroadCastRunnable();
		new Thread(r).start();
		
		// 开启广播接收视频信号。
		startReceive();
		
		// The screen size pair is handed to the player view as its pixel size.
		final int[] returnArray2 = Utils.getScreenSize(mContext);
		view.setPix(returnArray2[0], returnArray2[1]);
		view.setOnClickListener(new VideoViewClickListener(this));
		
		// The same intent starts the alarm service in playMusic and stops it in stopMusic and
		// onDestroy; setPackage limits it to this app's package.
		alarmIntent = new Intent("com.telraria.smarthome.common.DOORVIEW_ALARM_ALERT");
		alarmIntent.setPackage("com.telraria.smarthome");
    }
	@Override
	public void onDestroy() {
		super.onDestroy();  
		Log.i(TAG, "onDestroy");
 	    multicastLock.release();
	    if (bitmap != null) {
            if (!bitmap.isRecycled()) {
            	bitmap.recycle();
            }
            bitmap = null;
        }
		kl.reenableKeyguard();
	
		// This flag is static and onResume reads it, so it is reset here rather than left true for
		// a later instance.
		RecvBroadCastRunnable.isReceivingVideo = false;
		
		if (taskChangeWaitingPicture != null) {
			taskChangeWaitingPicture.cancel();
			taskChangeWaitingPicture = null;
		}

		if (timerChangeWaitingPicture != null) {
			timerChangeWaitingPicture.cancel();
			timerChangeWaitingPicture = null;
		}
		if (showLastPicMonitor != null) {
			showLastPicMonitor.removeCallbacks();
		}
		videoEndFlag = true;
		
		// 关闭报警声音
		stopService(alarmIntent);
		
		// Streams and socket are closed only if assigned; each close failure is logged and the
		// next resource is still closed.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Stops the slideshow and pending monitor callbacks while hidden; onResume picks the right
		// screen again.
		backgroundView.stopAnim();
		if (myMonitor != null) {
			myMonitor.removeCallbacks();
		}
	}
	
	@Override
	public void onResume(){
		// 这里强制这个Activity只能显示为横屏状态
		Log.i(TAG, "onResume");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
		// A transmission in progress shows the player; otherwise the waiting mode decides, and
		// mode 0 also restarts myMonitor.
		if (RecvBroadCastRunnable.isReceivingVideo) {
			showMyView();
		} else {
			if (AppConfig.getAppConfig(mContext).getDoorViewWaitingMode() == 0) {
				showWaitingScreenOff();
				if (myMonitor != null) {
					myMonitor.update();
				}
			} else {
				showWaitingPicture();
			}
		}
	}
	
	/**
	 * 接收到首帧，来电提醒
	 */
	public final void playMusic(){
		startService(alarmIntent);
		// Starts the alarm service and a MusicLoopThread given this activity.
		new MusicLoopThread(this).start();
	}
	
	/**
	 * 视频结束，停止提醒
	 */
	private void stopMusic() {
		stopService(alarmIntent);
	}
	
	public void wakeUpAndUnlock() {
		// Acquire then immediate release: the wakeup flag lights the screen when acquired, and the
		// lock is not held afterwards.
		wl.acquire();
		wl.release();
	}
	
	public final void setScreenBrightness(int percent){
		WindowManager.LayoutParams params = getWindow().getAttributes();

	    // percent is on the 0 to 255 system scale, not 0 to 100: 255 gives 1.0 and 128 about
	    // 0.502, set as this window's brightness override.
	    float f = Float.valueOf(percent)/255.0f;
	    params.screenBrightness = f;
	    
	    ((Activity)mContext).getWindow().setAttributes(params);
	}
	
	public int getScreenBrightness(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Returns 0 when the system setting can't be read.
		int gen = 0;
		try {
			gen = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gen;
	}

	/**
	 * 视频包到达后的处理，根据连续到达的视频包，组合成图像数据。
	 * @param data 一帧的数据
	 * @param dataSize 数据长度
	 */
	private void appendFileArrived(byte[] data,int dataSize){
		// Every assembled chunk wakes the screen and resets myMonitor before its tag is examined.
		wakeUpAndUnlock();
		if (myMonitor != null) {
			myMonitor.update();
		}
		byte[] result = new byte[dataSize];
		System.arraycopy(data, 0, result, 0, dataSize);
		try {
			// The first four bytes read as characters pick the chunk kind: "mjpg" header, "end "
			// marker, "00dc" JPEG frame; anything else is only logged.
			char[] temp = new char[4];
			for(int index = 0; index<4;index++)
				temp[index] = (char) result[index];
			String frameIndex = String.valueOf(temp);

			if (frameIndex.equals("mjpg")) {
				Log.d(TAG, "[VIDEO]this is the header");
			// 检测一个视频的结束标记
			} else if (frameIndex.equals("end ")) {
				Log.d(TAG, "[VIDEO]end mark");
				videoEndFlag = true;
				videoEndAction();
			} else if (frameIndex.equals("00dc")) {
				//视频文件关键标记，每个视频帧都以此作为开头。
				//获取每个视频帧的大小
				int size = 0;
				// Bytes 4 to 7 form a little-endian length: byte 7 is shifted in first, so bytes
				// 00 10 00 00 give 0x1000 = 4096.
				for (int i = 7; i >= 4; i--) {
					//0xff:只取最后8位数字。
					size = size << 8 | (result[i] & 0xff);
				}
				if(size <= 0){
					//异常情况
					Log.d(TAG, "[VIDEO]size <= 0, data is error");
					return;
				} else if (size > BUFFER_SIZE) {//文件大小异常。可能数据包有部分丢掉了
					Log.i(TAG, "[VIDEO]file is too large, size = " + size);
					return;
				}
				try {
					// The JPEG data starts after the 8-byte tag and length and runs to the end of
					// the copied chunk.
					bitmap = BitmapFactory.decodeByteArray(result, 8, result.length - 8);
				} catch (Exception e) {
					return;
				}
				
				if(bitmap == null){
					Log.d(TAG, "[VIDEO]bitmap is null");
					return;
				}
				
				//处理第一张图片的数据
				if( firstPictureArrived == true)
				{
					//取出第一帧的图片数据
					byte[] firstPicData = new byte[result.length - 8];
					// The first decodable frame of a transmission is written to disk and its path
					// stored in message before VIDEO_START is posted.
					System.arraycopy(result, 8, firstPicData, 0, firstPicData.length);
					message.setPicturePath(savePicture2File(RecvBroadCastRunnable.deviceId, message.getVideoStartTime(),
							firstPicData));
					//已经处理完第一帧的图片数据，重置标记
					firstPictureArrived = false;
					mHandler.sendEmptyMessage(VIDEO_START);
				}
				// UPDATE is posted for every decoded frame, with the new image left in the shared
				// bitmap field.
				Message msg = Message.obtain(mHandler, UPDATE);
				mHandler.sendMessage(msg);
			}else{
				int size = 0;
				for (int i = 7; i >= 4; i--) {
					size = size << 8 | (result[i] & 0xff);
				}
				Log.d(TAG, "[VIDEO]非正常数据,size=" + size + ","
						+ temp[0] + "," + temp[1] + temp[2] + "," + temp[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//缓冲区和数据包结束标记 
	private void appendFileBuff1(){

		// A frame is complete only when segments 0 to last are all marked: full map bytes must be
		// 0xFF and the final byte must hold exactly bits 0 to last%8. Example: last segment 10
		// needs byte 1 = 0xFF and byte 2 = 0xFF >> 5 = 0x07, covering segments 8, 9 and 10.
		buffFinish1 = true;
		//判断之前的数据包是否接收完整
		//UDP并不保证数据包按照顺序到达
		//hasReceive[0] = lastPacket
		for (int i = 1; i < (hasReceive1[0] & 0xFF) / 8 + 1; i++){
			if(hasReceive1[i] != (byte) 0xFF){
				buffFinish1 = false;
				break;
			}
		}
		//判断最后一个数据段是否接收完整
		if(buffFinish1){
			byte last = hasReceive1[(hasReceive1[0] & 0xFF) / 8 + 1];
			if(last == (byte)(0xFF >> (7- ((hasReceive1[0] & 0xFF) % 8)))){
	            int size = 0;
	            //计算数据大小
	            for (int i = 7; i >= 4; i--) {
					size = size << 8;
					size = size | (buffer1[i] & 0xff);
				}
	            // The length must leave room for the 8-byte prefix in the buffer; the file write
	            // and the display both take size + 8 bytes from offset 0.
	            if (size >= 0 && size <= BUFFER_SIZE - 8) {
	            byte[] tempbuffer = buffer1;
	            // Recording comes before display, and appendFileArrived may run videoEndAction on
	            // an end marker, which replaces the buffers and maps.
	            appendFile(videoFile != null ? videoFile.getAbsolutePath() : null, tempbuffer, 0, size + 8, RecvBroadCastRunnable.deviceId);
	            appendFileArrived(tempbuffer, size + 8);
	            } else {
	            	Log.i(TAG, "[VIDEO]invalid frame size = " + size);
	            }
	            
	            // Only a delivered frame clears its map and frees the buffer; an incomplete one
	            // stays claimed so later segments can still finish it.
	            for(int i = 0; i<RECEIVE_FLAG_LENGTH; i++)
	            	hasReceive1[i] = 0;	
	            bufferInUse1 = false;
				}
			}
	}
	
	private void appendFileBuff2(){

		// Same completion test and delivery as appendFileBuff1, applied to buffer2, hasReceive2
		// and bufferInuse2.
		buffFinish2 = true;
		//判断之前的数据包是否接收完整
		//UDP并不保证数据包按照顺序到达
		//hasReceive[0] = lastPacket
		for (int i = 1; i < (hasReceive2[0] & 0xFF) / 8 + 1; i++){
			if(hasReceive2[i] != (byte) 0xFF){
				buffFinish2 = false;
				break;
			}
		}
		//判断最后一个数据段是否接收完整
		if(buffFinish2){
			byte last = hasReceive2[(hasReceive2[0] & 0xFF) / 8 + 1];
			if(last == (byte)(0xFF >> (7- ((hasReceive2[0] & 0xFF) % 8)))){
	            int size = 0;
	            //计算数据大小
	            for (int i = 7; i >= 4; i--) {
					size = size << 8;
					size = size | (buffer2[i] & 0xff);
				}
	            if (size >= 0 && size <= BUFFER_SIZE - 8) {
	            byte[] tempbuffer = buffer2;
	            appendFile(videoFile != null ? videoFile.getAbsolutePath() : null, tempbuffer, 0, size + 8, RecvBroadCastRunnable.deviceId);
	            appendFileArrived(tempbuffer, size + 8);
	            } else {
	            	Log.i(TAG, "[VIDEO]invalid frame size = " + size);
	            }
	            
	            for(int i = 0; i<RECEIVE_FLAG_LENGTH; i++)
	            	hasReceive2[i] = 0;	
	            bufferInuse2 = false;
				}
			}
	}
	
	private String savePicture2File(String deviceId, long fileName, byte[] content){
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		// Pictures go in a folder per device id under the configured picture path; null is
		// returned if that folder can't be created.
		String path = appConfig.getPicPath() + "/" +deviceId;
		File dir = new File(path);
		if (!dir.exists())
			if(!dir.mkdirs()){
				Log.d(TAG, "fail to create directory");
				return null;
			}
		
		// fileName is a millisecond timestamp used both formatted and raw, giving names like
		// yyyyMMdd_HHmmss_<millis>.jpg; an existing file of that name is deleted first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String time = formatter.format(fileName); 
		String name = time + "_" +fileName;
		File fpath = new File(dir, name + ".jpg");
		
		if (fpath.exists()) {
			fpath.delete();
			fpath = new File(dir, name + ".jpg");
		}
        FileOutputStream bufFos = null;
        // path2 stays null if opening or writing the file throws, so the caller then stores a null
        // picture path.
        String path2 = null;
		try {
			bufFos = new FileOutputStream(fpath);
			bufFos.write(content);
			path2 = fpath.getAbsolutePath();
			bufFos.flush();
			bufFos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufFos != null) {
				try {
					bufFos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path2;
	}
	
	// 每帧前写入2字节的帧间隔时间，再追加帧数据
	private void appendFile(String name, byte[] content, int offset,
			int length, String deviceId) {
		// A null or empty path means no video file was created; the frame is then not recorded but
		// appendFileArrived still shows it.
		if (null == name || name.equals("")) {
			Log.d(TAG, "append file failed, file name is null");
			return;
		}
		
		byte[] time = new byte[2];
		byte[] contentByte = new byte[length];
		System.arraycopy(content, offset, contentByte, 0, length);
		currentFrameTime = new Date().getTime();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(name, "rw");
			
			long length2 = raf.length();
			// Seeking to the current length appends each record: 2 interval bytes, then the frame
			// bytes.
			raf.seek(length2);
			if(preFrameTime != 0){
				// The interval is the gap since the previous frame in milliseconds, written
				// big-endian and cut to its low 16 bits: a 40 ms gap writes 0x00 0x28, and the
				// first frame after initBuffer writes 0x00 0x00.
				time[0] = (byte) ((currentFrameTime - preFrameTime) >> 8);
				time[1] = (byte) ((currentFrameTime - preFrameTime) >> 0);
			}
			else{
				time[0] = 0;
				time[1] = 0;
			}
			preFrameTime = currentFrameTime;
			
			raf.write(time);
			raf.write(contentByte, 0, contentByte.length);
			raf.close();
		} catch (IOException e) {
			Log.e(TAG, "[VIDEO]Exception, appendFile failed");
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 处理接收到的数据。
	 * @param dataPkt 接收到的数据包
	 */
	public final void handleData(DatagramPacket dataPkt){
		byte[] data = dataPkt.getData();
		int len = dataPkt.getLength(); 
		
		// Datagram layout: bytes 0 and 1 are a little-endian frame id, bytes 2 and 3 hold the
		// segment id in their low 15 bits with bit 7 of byte 3 marking the frame's last segment,
		// and the payload from byte 4 goes to offset segment*1024.
		if (len < 4) {
			Log.d(TAG, "[STUN]packet too short, len = " + len);
			return;
		}
		int segmentId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
		// Rejects segment ids 64 and up, which would overrun the 9-byte map, and payloads that
		// would overrun the buffer; segment 63 with 1024 payload bytes ends exactly at 65536.
		if ((segmentId / 8) + 1 >= RECEIVE_FLAG_LENGTH
				|| (long) segmentId * 1024 + (len - 4) > BUFFER_SIZE) {
			Log.d(TAG, "[STUN]packet out of range, segment = " + segmentId + ", len = " + len);
			return;
		}
		
		if(isFirstPacket){
			//接收到首帧，来电提醒，停止播放屏保			
			playMusic();
			if (showLastPicMonitor != null) {
				showLastPicMonitor.removeCallbacks();
			}
			//将视频保存在本地，文件以设备号命名
			videoFile = MqttCallbackHandler.generateFile(RecvBroadCastRunnable.deviceId + "/video", RecvBroadCastRunnable.deviceId);
			firstPictureArrived = true;
			videoEndFlag = false;
			long timeStamp = StringHelper.getTimestamp();
			message = new DoorViewMessage(timeStamp,RecvBroadCastRunnable.deviceId,videoFile != null ? videoFile.getAbsolutePath() : null);
			// 标识正在接收视频数据
			RecvBroadCastRunnable.isReceivingVideo = true;
			
			Log.i(TAG, "[STUN]first packet received");
			isFirstPacket = false;
			for(int i = 0; i<RECEIVE_FLAG_LENGTH; i++){
				hasReceive1[i] = 0;
				hasReceive2[i] = 0;
			}
			bufferInUse1 = false;
			bufferInuse2 = false;
			
			lastPacketId1 = (data[1] & 0xff) << 8 | data[0] & 0xff;
			//避免数据帧丢包，只记录该数据帧是否结束
			int dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
			System.arraycopy(data, 4, buffer1, dataId * 1024, len - 4);
		
			// Only a frame-0, segment-0, end-flagged packet leaves buffer1 free; any other first
			// packet claims buffer1 for its frame and marks its segment.
			if((data[0] == 0) && (data[1] == 0) && (data[2] == 0) && ((data[3] & 0x80) == 0x80)){
				bufferInUse1 = false;
			}else{
				Log.d(TAG, "[STUN]lost the first packet");
				bufferInUse1 = true;
				hasReceive1[(dataId / 8) + 1] |= 1 << (dataId % 8);
				previousBuff = 1;
			}
			}
		else{
			// The frame id picks the buffer: a match with lastPacketId1 or lastPacketId2 adds to
			// that frame, ids below both are stale and dropped, and anything else starts a new
			// frame.
			int dataId = (data[1] & 0xff) << 8 | data[0] & 0xff;
			if(dataId == lastPacketId1){
				//如果是同一帧的包的话就将其接收进来，避免丢包
				//避免数据帧丢包，只记录该数据帧是否结束
				dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
				hasReceive1[(dataId / 8) + 1] |= 1 << (dataId % 8);
				System.arraycopy(data, 4, buffer1, dataId * 1024, len - 4);
		        // Once the last segment id is recorded, each late segment re-runs the completeness
		        // check, since UDP can deliver the end flag before missing segments.
		        if(hasReceive1[0] != 0){
					//判断数据是否传输完成
		        	appendFileBuff1();
		        	}
				if((data[3] & 0x80) == 0x80){
					//标记着一帧的结束
					hasReceive1[0] = (byte)dataId;
					appendFileBuff1();
				}
			}
			else if(dataId == lastPacketId2){
				//对第二缓冲区进行准备
					//避免数据帧丢包，只记录该数据帧是否结束
					dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
					hasReceive2[(dataId / 8) + 1] |= 1 << (dataId % 8);
					System.arraycopy(data, 4, buffer2, dataId * 1024, len - 4);
			        if(hasReceive2[0] != 0){
						//判断数据是否传输完成
			        	appendFileBuff2();
				        }
					if((data[3] & 0x80) == 0x80){
						//标记着一帧的结束
						hasReceive2[0] = (byte)dataId;
						appendFileBuff2();
						}
			}
			//UDP数据包并不按顺序到达，此处处理过期的旧包
			else if(((data[1] & 0xff) << 8 | data[0] & 0xff) < lastPacketId1
					&& ((data[1] & 0xff) << 8 | data[0] & 0xff) < lastPacketId2){
				//超出处理范围的包不允许处理
				Log.d(TAG, "[STUN]old packet comes, it should be discard."
						+ "packet:" + ((data[1] & 0xff) << 8 | data[0] & 0xff) + ", lastPacketId1:" + lastPacketId1 + ", lastPacketId2:" + lastPacketId2);
				return;
			}
			else{
				//当前假设一次只处理两帧数据
				if(bufferInUse1 == false){
					// A new frame takes buffer1 if free, else buffer2; with both busy,
					// previousBuff names the buffer holding the newer frame and the other one has
					// its map cleared and is reused. Example: frame 5 in buffer1, frame 6 in
					// buffer2 with previousBuff 2, then frame 7 evicts frame 5 from buffer1.
					bufferInUse1 = true;
					//避免数据帧丢包，只记录该数据帧是否结束
					dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
					hasReceive1[(dataId / 8) + 1] |= 1 << (dataId % 8);
					System.arraycopy(data, 4, buffer1, dataId * 1024, len - 4);
					lastPacketId1 = (data[1] & 0xff) << 8 | data[0] & 0xff;
					previousBuff = 1;
				}
				else if(bufferInuse2 == false){
					bufferInuse2 = true;
					//避免数据帧丢包，只记录该数据帧是否结束
					dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
					hasReceive2[(dataId / 8) + 1] |= 1 << (dataId % 8);
					System.arraycopy(data, 4, buffer2, dataId * 1024, len - 4);
					lastPacketId2 = (data[1] & 0xff) << 8 | data[0] & 0xff;
					previousBuff = 2;
				}
				else if(previousBuff == 1){
					//抛弃buff2的数据
					Log.d(TAG, "[STUN]discard buff2 data");
					Log.i(TAG, "[STUN]hasReceive2:" + ByteArrayUtils.byteArray2String(hasReceive2, 0, hasReceive2.length));
					dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
					for(int i = 0; i<RECEIVE_FLAG_LENGTH; i++)
						hasReceive2[i] = 0;
					hasReceive2[(dataId / 8) + 1] |= 1 << (dataId % 8);
					System.arraycopy(data, 4, buffer2, dataId * 1024, len - 4);
					lastPacketId2 = (data[1] & 0xff) << 8 | data[0] & 0xff;
					previousBuff = 2;
				}
				else if(previousBuff == 2){
					//抛弃buff1的数据
					Log.d(TAG, "[STUN]discard buff1 data");
					Log.i(TAG, "[STUN]hasReceive1:" + ByteArrayUtils.byteArray2String(hasReceive1, 0, hasReceive1.length));
					dataId = (data[3] & 0x7F) << 8 | data[2] & 0xff;
					for(int i = 0; i<RECEIVE_FLAG_LENGTH; i++)
						hasReceive1[i] = 0;
					hasReceive1[(dataId / 8) + 1] |= 1 << (dataId % 8);
					System.arraycopy(data, 4, buffer1, dataId * 1024, len - 4);
					lastPacketId1 = (data[1] & 0xff) << 8 | data[0] & 0xff;
					previousBuff = 1;
				}
				//判断是否已经接收完成最后一包
				if((data[3] & 0x80) == 0x80){
					//标记着一帧的结束
					if(previousBuff == 1){
						// previousBuff now names the buffer that took this packet, so that
						// buffer's map gets the last segment id.
						hasReceive1[0] = (byte)dataId;
						appendFileBuff1();
					}
					else if(previousBuff == 2){
						hasReceive2[0] = (byte)dataId;
						appendFileBuff2();
						}
				}
			}
			return;
		}
	}
	
	/**
	 * 处理视频没有接收全的情况。
	 */
	public final void initBuffer(){
		// Fresh arrays and -1 ids drop every partial frame, and preFrameTime 0 makes the next
		// recording start with a zero interval; with both buffers free, the next frame still goes
		// to buffer1.
		lastPacketId1 = -1;
		lastPacketId2 = -1;
		previousBuff = (byte) 2;
		buffer1 = new byte[BUFFER_SIZE];
		buffer2 = new byte[BUFFER_SIZE];
		hasReceive1 = new byte[RECEIVE_FLAG_LENGTH];
		hasReceive2 = new byte[RECEIVE_FLAG_LENGTH];
		buffFinish1 = false;
		buffFinish2 = false;
		bufferInUse1 = false;
		bufferInuse2 = false;
		preFrameTime = 0;
	}
	
	/**
	 * 处理视频结束后的一些后续事件。
	 */
	public final void videoEndAction(){
		// isFirstPacket set to true makes the next datagram open a new file and message; the stop
		// time is set on the current message before it is stored, so message must already have
		// been created by handleData's first-packet branch.
		stopMusic();
		isFirstPacket =true;
		RecvBroadCastRunnable.isReceivingVideo = false;
		//将消息记录存储到本地数据库
		message.setVideoStopTime((new Date()).getTime());
		DoorViewMessageListManager.getInstance(mContext).addMessage(message);
        initBuffer();
		//通知UI视频已结束
		mHandler.sendEmptyMessage(VIDEO_OVER);
	}
}
