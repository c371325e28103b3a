/*
 * Shows a full-screen alarm window over the lock screen for the device message named by the topic
 * and message id in the intent's "alarm" bundle. onCreate and onResume load the message and
 * device, start the alert service and a dismissal timer through handleNewMessage, and fill in
 * name, serial, time, picture and a label taken from AppContext.alarmingType. onNewIntent decides
 * whether a repeated intent continues the same event and adds received picture bytes, in
 * kilobytes, to the per-device data size in AppConfig. Clicks, certain hardware keys, the
 * registered receiver and state message 130 for the device close the window, and onDestroy undoes
 * what onCreate registered.
 */
package com.telraria.smarthome.ui.activity;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.common.AlarmAlertWakeLock;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.DeviceParamConstantValue;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.observe.IStateMessageObserver;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AlarmBroadcastReceiver;
import unnamed.KeyguardHandler;
import unnamed.VideoTimeoutListener;

public class AlarmActivity extends UnifyTextSizeActivity implements View.OnClickListener,IStateMessageObserver {
	public final String TAG = AlarmActivity.class.getSimpleName();
	/**
	 * Boolean intent extra; when true, onCreate leaves out the flags that turn the screen on and
	 * keep it on.
	 */
	public static final String SCREEN_OFF = "screen_off";

	/**
	 * Message 0 on this handler drives keyguardDismiss; onDestroy removes pending ones so no retry
	 * runs after the activity is gone.
	 */
	public final Handler mHandler = new Handler(new KeyguardHandler(this));

	/**
	 * With checkRetryCount's post-increment, this allows five retries: the count runs 0 to 4 while
	 * returning true, then 5 returns false.
	 */
	public final int MAX_KEYGUARD_CHECKS = 5;
	public int mKeyguardRetryCount;

	public MessageAbstractDao messageAbstractDao;
	public String deviceId;
	public String topic;
	public int messageid;
	public MessageAbstract msg;
	public Deviceinfo device;

	public Context context;
	public StateMessageReceivedSubject mStateMessageReceivedSubject;
	public AppConfig appConfig;

	public TextView deviceView,serialNoView, timeView,alarmMessageView;
	public ImageView alarmPhotoView;
	public BootstrapButton againButton,clearButton;
	public Button quitButton;
	public AppMonitor dialogDismissMonitor;
	/**
	 * Set from the sticky dock broadcast in onCreate.
	 */
	public boolean mIsDocked = false;

	/**
	 * False only when onNewIntent matches the new message's time to the previous one; onResume
	 * then skips handleNewMessage so the alert and timer are not restarted.
	 */
	public boolean isNewMsg = true;

	/**
	 * Picture bytes received for the current event; onNewIntent flushes the total in kilobytes to
	 * AppConfig when a different event begins.
	 */
	public int pictureDataTraffic = 0;

	/**
	 * Ring durations in seconds, indexed by AppConfig.getRingTime, so that index must be 0 to 3;
	 * onResume multiplies the sum by 1000 to get milliseconds.
	 */
	public int[] ringTime = new int[]{10, 15, 20, 30};

	/**
	 * Loads the message and device, starts the alert, sets the lock-screen window flags, builds
	 * the layout and registers for dock, "ALARM_KILLED" and screen-off broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// finish() does not leave onCreate, so the setup below still runs and onDestroy later
		// unregisters and clears isSameAlarm as usual.
		if(AppContext.isSameAlarm) {
			Log.d(TAG, "same alarm, do not show alarm window!");
			AppContext.currentAlarmDeviceId = null;
			finish();
		}
		AppContext.receive_packet = 0;
		// Registered here and removed in onDestroy, so onStateMessageReceived gets calls only
		// while the activity exists.
		mStateMessageReceivedSubject = StateMessageReceivedSubject.SingletonHolder.INSTANCE;
		mStateMessageReceivedSubject.addObserver(this);

		isNewMsg = true;
		context =getApplicationContext();
		appConfig = AppConfig.getAppConfig(context);
		messageAbstractDao = new MessageAbstractDao(context);
		Bundle bundle = getIntent().getBundleExtra("alarm");
		topic = bundle.getString("topic");
		deviceId = StringUtils.getSnFromTopic(topic);
		messageid = bundle.getInt("messageid");
		// handleNewMessage below reads msg and device, so both must be loaded first.
		msg = messageAbstractDao.getMessageById(messageid);
		device = DeviceListManager._instance.getDeviceBySn(
				StringUtils.getSnFromTopic(topic));
		handleNewMessage();
		// Counts the first picture toward pictureDataTraffic; a missing file adds nothing.
		File pictureFile = new File(msg.getMessagePeepHoleDoorBell().getPicturePath());
		if(pictureFile.exists()){
			pictureDataTraffic+= pictureFile.length();
		}
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// When the alarm was started while the screen was off, only the show-when-locked and
		// dismiss-keyguard flags apply.
		if(!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			w.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		updateLayout();

		// A null receiver returns the last sticky dock intent without registering anything. A
		// missing state extra gives -1, which is not UNDOCKED, so mIsDocked becomes true.
		Intent dockIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
		if (dockIntent != null) {
			int dockState = dockIntent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
			mIsDocked = (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED);
		}
		// mReceiver must be registered here because onDestroy unregisters it unconditionally.
		IntentFilter filter = new IntentFilter("ALARM_KILLED");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Stops the alert service, releases the CPU wake lock, cancels the dismissal timer and clears
	 * isSameAlarm so a later alarm can open the window again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy()");
		mStateMessageReceivedSubject.removeObserver(this);
		unregisterReceiver(mReceiver);
		mHandler.removeMessages(0);
		Intent stopIntent = new Intent("com.telraria.smarthome.common.ALARM_ALERT");
		stopIntent.setPackage(getPackageName());
		stopService(stopIntent);
		AlarmAlertWakeLock.releaseCpuLock();

		if((dialogDismissMonitor!=null)&&(!dialogDismissMonitor.isStoped())){
			dialogDismissMonitor.removeCallbacks();
		}
		AppContext.isSameAlarm = false;
	}

	/**
	 * Both start overrides add the same slide-in transition to every activity launched from here.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Here the topic field still holds the previous alarm, so "lastSn" and "lastMsgType" describe
	 * the old event and "currentSn" and "currentMsgType" the incoming one. The fields are
	 * overwritten only at the end, after the old device's traffic has been flushed under the old
	 * deviceId.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG,"OnNewIntent()");
		AppContext.receive_packet = 0;
		isNewMsg= true;
		againButton.setVisibility(View.VISIBLE);
		Bundle bundle = intent.getBundleExtra("alarm");
		String lastTopic = bundle.getString("topic");
		String lastSn = StringUtils.getSnFromTopic(topic);
		String lastMsgType = StringUtils
				.getTypeStrFromTopic(topic);
		String currentSn = StringUtils.getSnFromTopic(lastTopic);
		String currentMsgType = StringUtils
				.getTypeStrFromTopic(lastTopic);
		// Peephole devices, whose serial starts with "M": the same device and message type count
		// as one event.
		if(lastSn.equals(currentSn)
				&&lastSn.substring(0, 1).equals("M")
				&&lastMsgType.equals(currentMsgType)){
			int msgid = bundle.getInt("messageid");
			MessageAbstract tlastMessage = messageAbstractDao.getMessageById(messageid);
			if(tlastMessage!=null){
				// Equal timestamps mean the new intent carries another picture for the same event,
				// so only its size is added. A different time starts a new event, which first
				// flushes the old total. Example: 5000 bytes adds 5000/1024 = 4 KB.
				if(tlastMessage.getTime().getTime()==
						messageAbstractDao.getMessageById(msgid).getTime().getTime()){
					Log.i(TAG,"picture message after 1s");

					isNewMsg = false;
					File pictureFile = new File(messageAbstractDao.getMessageById(msgid).getMessagePeepHoleDoorBell().getPicturePath());
					if(pictureFile.exists()){
						pictureDataTraffic+= pictureFile.length();
					}

				}else{
					Log.i(TAG, "[MQTT]last message of this device has no response, and now the new message comes");
					if(pictureDataTraffic>0){
						appConfig.setMqttDataSize(deviceId, appConfig.getMqttDataSize(deviceId)+pictureDataTraffic/1024);
					}

					pictureDataTraffic = 0;
					File pictureFile = new File(messageAbstractDao.getMessageById(msgid).getMessagePeepHoleDoorBell().getPicturePath());
					if(pictureFile.exists()){
						pictureDataTraffic+= pictureFile.length();
					}
				}
			}
		}else if(lastSn.equals(currentSn)&&
				(lastSn.substring(0, 1).equals("B")||lastSn.substring(0, 1).equals("J")||lastSn.substring(0, 1).equals("H"))
				&&lastMsgType.equals(currentMsgType)){
			int msgid = bundle.getInt("messageid");
			MessageAbstract tlastMessage = messageAbstractDao.getMessageById(messageid);
			if(tlastMessage!=null){
				if(tlastMessage.getTime().getTime()==
						messageAbstractDao.getMessageById(msgid).getTime().getTime()){
					Log.i(TAG,"picture message after 1s");

					isNewMsg = false;
					File pictureFile = new File(messageAbstractDao.getMessageById(msgid).getMessagePeepHoleDoorBell().getPicturePath());
					if(pictureFile.exists()){
						pictureDataTraffic+= pictureFile.length();
					}

				}else {
					Log.i(TAG, "[MQTT]last message of this device has no response, and now the new message comes");
					if (pictureDataTraffic > 0) {
						appConfig.setMqttDataSize(deviceId, appConfig.getMqttDataSize(deviceId) + pictureDataTraffic / 1024);
					}

					pictureDataTraffic = 0;
					File pictureFile = new File(messageAbstractDao.getMessageById(msgid).getMessagePeepHoleDoorBell().getPicturePath());
					if (pictureFile.exists()) {
						pictureDataTraffic += pictureFile.length();
					}
				}
			}
		}else{
			// A different device or message type: for a previous "picture" event, publishes 130
			// for the old serial through the matching format by prefix, then flushes and resets
			// the traffic total.
			switch(lastSn.substring(0, 1)){
				case "M":
					if(lastMsgType.equals("picture")){
						PeepHoleMsgFormat.getInstance(context).publish(130, lastSn, null);
					}
					break;
				case "B":
					if(lastMsgType.equals("picture")){
						DoorBellMsgFormat.getInstance(context).publish(130, lastSn, null);
					}
					break;
				case "J":
					if(lastMsgType.equals("picture")){
						CrystalBellMsgFormat.getInstance(context).publish(130, lastSn, null);
					}
					break;
				case "H":
					if(lastMsgType.equals("picture")){
						MeiBellMsgFormat.getInstance(context).publish(130, lastSn, null);
					}
					break;
				default:
					break;
			}
			if(pictureDataTraffic>0){
				appConfig.setMqttDataSize(deviceId, appConfig.getMqttDataSize(deviceId)+pictureDataTraffic/1024);
			}

			pictureDataTraffic = 0;
			int msgid = bundle.getInt("messageid");
			File pictureFile = new File(messageAbstractDao.getMessageById(msgid).getMessagePeepHoleDoorBell().getPicturePath());
			if(pictureFile.exists()){
				try {
					FileInputStream is = new FileInputStream(pictureFile);
					// available() on a fresh file stream is used as the file size here.
					pictureDataTraffic += is.available();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Updated last so onResume reloads the message and device for the new alarm.
		topic = bundle.getString("topic");
		deviceId = StringUtils.getSnFromTopic(topic);
		messageid = bundle.getInt("messageid");
	}

	/**
	 * Reloads the message on every resume and closes the window if it no longer exists. It then
	 * restarts the alert only for a new event and rebuilds the labels, picture and the video
	 * button's visibility.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		Log.i(TAG,"onResume");
		msg = messageAbstractDao.getMessageById(messageid);
		if (msg == null) {
			Log.d(TAG, "get message null, finish the alarm activity");
			finish();
			return;
		}
		this.device = DeviceListManager._instance.getDeviceBySn(
				StringUtils.getSnFromTopic(this.topic));
		if(isNewMsg == true) 
			handleNewMessage();
		String eventtime;
		SimpleDateFormat formatter = new SimpleDateFormat(
				getString(R.string.dateFormat),Locale.getDefault());
		eventtime = formatter.format(msg.getTime());
		timeView.setText(eventtime);
		if(this.device!=null){
			deviceView.setText(this.device.getDeviceName());
			serialNoView.setText(this.device.getFeedId());
			if(this.device.getDeviceTypeValue()
					==EnumDeviceType.PEEP_HOLE.getValue()
					||this.device.getDeviceTypeValue()
					==EnumDeviceType.DOOR_BELL.getValue()
					||this.device.getDeviceTypeValue()
					==EnumDeviceType.CRYSTAL_BELL.getValue()
					||this.device.getDeviceTypeValue()
					==EnumDeviceType.CHARM_BELL.getValue()){
				// No recorded event type for the device falls back to the "message come" label,
				// the same as GUEST_EVENT and the default.
				EnumAlarmingEventType type= AppContext.alarmingType.get(deviceId);
				if(type==null){
					quitButton.setText(R.string.message_come);
				}else{
					switch(type){
						case DOOR_OPEN_EVENT:
							quitButton.setText(R.string.door_open_alarming);
							break;
						case GUEST_EVENT:
							quitButton.setText(R.string.message_come);
							break;
						case CAMERA_INIT_FAIL:
							quitButton.setText(R.string.camera_init_fail);
							break;
						case MONITOR_EVENT:
							quitButton.setText(R.string.real_time_monitoring);
							break;
						case MOTION_DETECT_EVENT:
							quitButton.setText(R.string.motion_detect);
							break;
						default:
							quitButton.setText(getString(R.string.message_come));
							break;
					}
				}
			}else{
				quitButton.setText(R.string.alarming);
			}

		}else{
			deviceView.setText("");
			serialNoView.setText("");
		}

		// Only picture and video types change the view; "state" and "audio" leave the layout as
		// inflated.
		String msgType = StringUtils.getTypeStrFromTopic(this.topic);
		if (msgType.equals("state"))
		{
		}
		else if (msgType.equals("picture")||msgType.equals("picture1")||
				msgType.equals("picture2")||msgType.equals("picture3")||
				msgType.equals("picture4")||msgType.equals("picture5"))
		{
			alarmMessageView.setVisibility(View.GONE);
			String alarmImgpath = new String(msg.getMessagePeepHoleDoorBell().getPicturePath());

			Bitmap bitmap = null ;
			// This sentinel path means the camera could not start: a bundled asset image is shown
			// and video watching is hidden.
			if(alarmImgpath.equals("camera init fail")){
				againButton.setVisibility(View.GONE);
				AssetManager am = getResources().getAssets();
				try {
					InputStream isOpen = am.open("camera_init_fail.png");
					bitmap = BitmapFactory.decodeStream((isOpen));
					isOpen.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				bitmap = BitmapFactory.decodeFile(alarmImgpath);
			}
			// The bitmap is decoded fresh on each resume.
			WeakReference<Bitmap> temp = new WeakReference<Bitmap>(bitmap);
			alarmPhotoView.setImageBitmap(temp.get());
			alarmPhotoView.setVisibility(View.VISIBLE);
			if (this.device.getDeviceTypeValue()
							==EnumDeviceType.PEEP_HOLE.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.DOOR_BELL.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.CRYSTAL_BELL.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.CHARM_BELL.getValue()) {
				againButton.setText(R.string.watch_real_time_video);
			}
		}
		else if (msgType.equals("audio"))
		{}
		else if (msgType.equals("video"))
		{
			alarmPhotoView.setVisibility(View.GONE);
			alarmMessageView.setText("This is a video file!");
			alarmMessageView.setVisibility(View.VISIBLE);
		}
		long alarmtime = messageAbstractDao.getMessageById(messageid).getTime().getTime();
		// The video button stays only within the ring time plus 7 seconds of the message time.
		// Example: setting index 1 gives (15+2+5)*1000 = 22000 ms, so at 23 s the button hides and
		// the overtime text is appended to the label set above.
		if(System.currentTimeMillis() - alarmtime > (ringTime[appConfig.getRingTime(deviceId)]+2+5) *1000){
			againButton.setVisibility(View.GONE);

			quitButton.append(getString(R.string.message_over_time));
		}else{
			againButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		Log.i(TAG,"onPause");
	}

	// on back key pressed
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return; // don't finish, and keep on going
	}

	/**
	 * Starts the alert service with the message and replaces any running dismissal timer. Its
	 * timeout is the configured ring time plus 5, times 1000; on expiry the timer calls
	 * VideoTimeoutListener. Needs msg and device already loaded.
	 */
	private void handleNewMessage(){
		Intent alarmIntent = new Intent("com.telraria.smarthome.common.ALARM_ALERT");
		alarmIntent.setPackage(this.getPackageName());
		alarmIntent.putExtra("ALARM_INTENT_EXTRA", msg);
		startService(alarmIntent);
		long timeout = (DeviceParamConstantValue.RingingTime_TIME[AppConfig.getAppConfig(context).getRingTime(device.getFeedId())] + 5) *1000;

		// Cancels the earlier timer so only one timeout stays pending for this window.
		if((dialogDismissMonitor!=null)&&(!dialogDismissMonitor.isStoped())){
			dialogDismissMonitor.removeCallbacks();
		}
		dialogDismissMonitor = new AppMonitor(timeout);
		dialogDismissMonitor.update();

		dialogDismissMonitor.setOnTimeOutListener(new VideoTimeoutListener(this));
	}

	private void updateLayout(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// The local name context here is the inflated root view, not the context field.
		View context = inflater.inflate(R.layout.activity_alarm, null);
		// Low-profile mode dims the system bars while the alarm shows.
		context.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		setContentView(context);

		deviceView = (TextView) findViewById(R.id.device_name);
		serialNoView = (TextView) findViewById(R.id.sn);
		timeView = (TextView) findViewById(R.id.time);
		alarmMessageView =(TextView) findViewById(R.id.alarmMessage);
		alarmPhotoView = (ImageView) findViewById(R.id.alarmPhoto);
		againButton = (BootstrapButton) findViewById(R.id.again);
		clearButton = (BootstrapButton) findViewById(R.id.clear);
		quitButton = (Button) findViewById(R.id.quit);

		againButton.setVisibility(View.VISIBLE);


		againButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);

	}

	/**
	 * Each click first stops the alert service, so the ringing ends whichever button was pressed.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent stopAlarm = new Intent("com.telraria.smarthome.common.ALARM_ALERT");
		stopAlarm.setPackage(this.getPackageName());
		this.stopService(stopAlarm);
		switch(id){
			case R.id.again:{
				Log.d(TAG,"user clicked watch video");
				AppContext.currentAlarmDeviceId = null;
				// isSameAlarm set to true makes a following onCreate finish at once, until
				// onDestroy clears the flag.
				AppContext.isSameAlarm = true;
				AppContext.alarmingType.put(deviceId, EnumAlarmingEventType.GUEST_EVENT);
				if(msg !=null){
					if(this.device.getDeviceTypeValue()
							==EnumDeviceType.PEEP_HOLE.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.DOOR_BELL.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.CRYSTAL_BELL.getValue()
							||this.device.getDeviceTypeValue()
							==EnumDeviceType.CHARM_BELL.getValue()){
						// Size of the file at MqttCallbackHandler.videoPath, passed to the player
						// as "pictureSize"; it stays 0 when there is no path or the file can't be
						// opened.
						int pictureSize = 0;
						if(MqttCallbackHandler.videoPath!=null){
							File audioFile = new File(MqttCallbackHandler.videoPath);
							try {
								FileInputStream is = new FileInputStream(audioFile);
								pictureSize += is.available();
								is.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("deviceid", device.getFeedId());
						bundle.putString("videopath", msg.getMessagePeepHoleDoorBell().getVideoPath());
						bundle.putString("delmessage",
								new String(msg.getMessagePeepHoleDoorBell().getPicturePath()));
						bundle.putInt("messageid", msg.getId());
						bundle.putLong("timeslot", msg.getTime().getTime());
						bundle.putInt("pictureSize", pictureSize);
						bundle.putBoolean("isrealTime", true);
						Intent videoIntent = new Intent(context,
								VideoPlayerActivity.class);
						// SINGLE_TOP lets a running player instance receive the new intent instead
						// of stacking another copy.
						videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						videoIntent.putExtra("message", bundle);
						startActivity(videoIntent);
					}else{
						Intent intent = new Intent(context,
								MainActivity.class);
						intent.setPackage("com.telraria.smarthome");
						intent.putExtra("messageid", msg.getId());
						startActivity(intent);

					}
					// Cancels all notifications and finishes this window after the video or main
					// screen starts.
					dismissNotification(false,false);
				}
				break;
			}
			case R.id.clear:
			case R.id.quit:{
				Log.d(TAG,"user clicked I know");
				AppContext.isSameAlarm = true;
				// Adds the size of the file at MqttCallbackHandler.videoPath to the device's data
				// size in whole kilobytes, then deletes the file.
				if(MqttCallbackHandler.videoPath!=null){
					int audioSize = 0;
					File audioFile = new File(MqttCallbackHandler.videoPath);
					try {
						FileInputStream is = new FileInputStream(audioFile);
						audioSize += is.available();
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if(audioSize>0){
						appConfig.setMqttDataSize(deviceId, appConfig.getMqttDataSize(deviceId)+audioSize/1024);
					}

					if(audioFile.exists()){
						audioFile.delete();
					}
				}
				MqttCallbackHandler.preFrameTime = 0;
				AppContext.currentAlarmDeviceId = null;
				AppContext.alarmingType.put(deviceId, EnumAlarmingEventType.GUEST_EVENT);
				// Leaves one ongoing notification for this message (see updateNotification) before
				// the window closes.
				this.updateNotification(context, msg.getId(), 2);
				PeepHoleMsgFormat.getInstance(context).publish(130, device.getFeedId(), null);
				finish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * killed=false cancels every notification of the app; newAlarm=false finishes the window. The
	 * log shows "replaced" when both are true, "killed" when only killed is true, otherwise
	 * "dismissed by user".
	 */
	public void dismissNotification(boolean killed,boolean newAlarm){
		Log.i(TAG,"dismissNotification");
		Log.i(TAG,killed?newAlarm?" replaced":" killed":" dismissed by user");
		if(!killed){
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
		if(!newAlarm){
			finish();
		}


	}


	/**
	 * Registered in onCreate for "ALARM_KILLED" and screen-off actions and unregistered in
	 * onDestroy; it holds this activity to call back into it.
	 */
	public final BroadcastReceiver mReceiver = new AlarmBroadcastReceiver(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult()");
	}

	/**
	 * True on the first five calls and false after that, since the count is compared before it is
	 * incremented.
	 */
	public boolean checkRetryCount() {
		return mKeyguardRetryCount++ < MAX_KEYGUARD_CHECKS;
	}

	/**
	 * Hardware volume, power, camera, focus and mute keys are consumed on both down and up, so
	 * their normal effect is blocked, and the key-up closes the window.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean up = event.getAction() == KeyEvent.ACTION_UP;
		Log.i(TAG, "dispatchKeyEvent" + event.getKeyCode());
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			if(up) {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Ends the window; the keyguard manager passed in is not consulted.
	 */
	public void handleScreenOff(KeyguardManager km) {
		finish();
	}

	/**
	 * Message 0 of mHandler (KeyguardHandler): closes the window once the keyguard is up, and
	 * checks again every 500 ms while checkRetryCount allows.
	 */
	public void keyguardDismiss(KeyguardManager km) {
		if (km.inKeyguardRestrictedInputMode()) {
			finish();
		} else if (checkRetryCount()) {
			// At most five reposts, so checking stops about 2.5 s after the first call if the
			// keyguard never appears.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0, km), 500);
		}
	}



	/**
	 * Replaces all shown notifications with an ongoing one for the current alarm type.
	 * @param notificationId message id, also used as the pending intent's request code
	 */
	public void updateNotification(Context context, int notificationId, int owerNotificationId){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("messageid", notificationId);
		intent.setPackage("com.telraria.smarthome");
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so
		// the "messageid" extra is always the current one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, null);
		int icon;
		// From API 21 the launcher icon is a separate drawable.
		if(Build.VERSION.SDK_INT >= 21){
			icon = R.drawable.ic_launcher_icon;
		}else {
			icon = R.drawable.ic_launcher;
		}
		int resId =R.string.message_come;
		// The device's event type picks the notification text; a type not listed keeps "message
		// come".
		switch(AppContext.alarmingType.get(deviceId)){
			case GUEST_EVENT:
				resId = R.string.message_come;
				break;
			case MOTION_DETECT_EVENT:
				resId = R.string.motion_detect;
				break;
			case DOOR_OPEN_EVENT:
				resId = R.string.door_open_alarming;
				break;
			case CAMERA_INIT_FAIL:
				resId = R.string.camera_init_fail;
				break;
			case MONITOR_EVENT:
				resId =  R.string.real_time_monitoring;
				break;
			default:
				break;
		}
		builder.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(resId))
				.setSmallIcon(icon);
		// Ongoing and not auto-cancelled, so the user can't swipe it away; setWhen(0) gives a zero
		// timestamp.
		builder.setOngoing(true)
				.setAutoCancel(false)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
				.setWhen(0)
				.build();
		Notification n = builder.build();
		n.contentIntent = contentIntent;
		// cancelAll followed by the fixed id 1 keeps exactly one notification from this method on
		// screen.
		nm.cancelAll();
		nm.notify(1, n);

	}

	/**
	 * Observer callback: state message 130 for the shown device closes the window.
	 */
	@Override
	public void onStateMessageReceived(int messageId, String deviceId,
			Bundle bundle) {
		if(messageId == 130&&deviceId
				.equals(device.getFeedId())){
			this.finish();
		}
	}

}
