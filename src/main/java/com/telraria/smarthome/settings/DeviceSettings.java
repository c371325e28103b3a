/*
 * Keeps one device's settings in step between its local JSON config and the device itself. Each
 * setting method follows the same path. It compares the requested value with what AppConfig
 * reports, shows the "takes effect next time" toast, and writes the value into the blob read by
 * AppConfig.readDeviceCfgInfo and written by saveDeviceCfgInfo. It then publishes a command
 * through msgFormat, the formatter picked from the device type at construction. The constructor
 * registers the instance with the shared StateMessageReceivedSubject, so onDestroy must be called
 * to unregister it; replies for this device become Messages posted to handler. On peephole
 * devices, enabling monitor mode switches the door-open alarm off, and the reverse.
 */
package com.telraria.smarthome.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.BasicFormat;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.DeviceParamConstantValue;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.observe.IStateMessageObserver;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;

import java.util.Calendar;

import unnamed.DeviceSettingsHandler;
import unnamed.JsonException;
import unnamed.JsonObject;

public class DeviceSettings implements IStateMessageObserver {

	public static final String TAG = "DeviceSettings";
	
	/**
	 * Taken from the device's feed id in the constructor. Every config read, write and publish is
	 * keyed by it, and onStateMessageReceived drops replies for any other id.
	 */
	public String deviceId;
	public Deviceinfo mDevice;
	public AppContext mContext;
	public AppConfig mConfig;
	
	/**
	 * Receives the countdown show and dismiss calls made by startingMonitor.
	 */
	public IDeviceSettingsUI deviceSettingsUI;
	/**
	 * Picked in init from the device type as one of four formatter singletons; for any other type
	 * it stays null. The door-open, monitor, motion and regular-monitor payload builders exist
	 * only on the peephole or doorbell subclass, so several methods check the concrete type before
	 * publishing.
	 */
	public BasicFormat msgFormat;
	
	// 消息订阅者管理对象
	public StateMessageReceivedSubject mStateMessageReceivedSubject;
	
	/**
	 * Message "what" codes posted to handler; onStateMessageReceived sets eight of them: door-open
	 * success, advanced success, monitor mode, monitor start, motion-detect success, firmware
	 * update, regular monitor and battery.
	 */
	public static final int DOOR_OPEN_SET_SUCCESS = 1;
    public static final int SET_FAIL = 2;
    public static final int ADVANCED_SET_SUCCESS = 3;
    public static final int SHARED_CLIENTS_LIST = 4;
    public static final int WECHAT_SHARED_LIST = 5;
    public static final int DELETE_WECHAT_USER = 6;
    public static final int MONITOR_MODE = 7;
    public static final int MONITOR_START = 8;
    public static final int MOTION_DETECT_SET_SUCCESS = 9;
    public static final int MONITORING_SUCCESS = 10;
    public static final int UPDATE_FIRMWARE = 11;
    public static final int REGULAR_MONITOR = 12;
    public static final int COUNT_DOWN_TIMER = 13;
    public static final int COUNTDOWNTIMER_ONFINISH = 14;
    public static final int REGULAR_MONITOR_SET = 15;
    public static final int BATTERY_RECEIVED = 16;
    /**
     * This value is 0, which is also the what of a Message taken from Message.obtain, so a message
     * posted without an explicit code carries this value.
     */
    public static final int WEIXIN_QRCODE = 0;
    
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper, such as the main thread;
	 * DeviceSettingsHandler then handles every message sent from onStateMessageReceived on that
	 * thread.
	 */
	public Handler handler = new Handler(new DeviceSettingsHandler(this));
	
	/**
	 * mDevice must be non-null because its feed id is read at once. init then registers this
	 * object as an observer, so each instance has to be paired with an onDestroy call.
	 */
	public DeviceSettings(Deviceinfo mDevice, IDeviceSettingsUI deviceSettingsUI) {
		this.mDevice = mDevice;
		deviceId = this.mDevice.getFeedId();
		this.deviceSettingsUI = deviceSettingsUI;

		init();
	}
	
	private void init() {
		mContext = AppContext.mAppContext;
		mConfig = AppConfig.getAppConfig(mContext);
		
		// A device of a type other than these four leaves the chain with msgFormat unset.
		if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
			msgFormat = PeepHoleMsgFormat.getInstance(mContext);
		} else if (mDevice.getDeviceType() == EnumDeviceType.DOOR_BELL) {
			msgFormat = DoorBellMsgFormat.getInstance(mContext);
		} else if (mDevice.getDeviceType() == EnumDeviceType.CRYSTAL_BELL) {
			msgFormat = CrystalBellMsgFormat.getInstance(mContext);
		} else if (mDevice.getDeviceType() == EnumDeviceType.CHARM_BELL) {
			msgFormat = MeiBellMsgFormat.getInstance(mContext);
		}
		// The subject is a process-wide singleton held in a nested holder class, so the
		// registration lasts until removeObserver runs.
		mStateMessageReceivedSubject = StateMessageReceivedSubject.StateMessageReceivedSubjectHolder.instance;
		mStateMessageReceivedSubject.addObserver(this);
	}
	
	public void onDestroy() {
		mStateMessageReceivedSubject.removeObserver(this);
	}
	
	/**
	 * Does nothing when the stored work mode already equals mode. Otherwise the value is saved
	 * locally first and then sent under code 134 as a one-field JSON object; mode 2 gives
	 * {"workMode":2}. The other single-value setters below use the same shape.
	 */
	public void settingWorkMode(int mode) {
		if (mConfig.getWorkMode(deviceId) != mode) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("workMode", mode);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("workMode", mode);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	public void settingBatteryType(int type) {
		if (mConfig.getBatteryType(deviceId) != type) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("batteryType", type);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("batteryType", type);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	public void settingUsageScene(int scene) {
		if (mConfig.getUsageScene(deviceId) != scene) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("usageScene", scene);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("usageScene", scene);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
	 * The guard reads the 433 signal width, while the key written and sent is "433Width"; the
	 * value passed in is stored as it is.
	 */
	public void settingDoorbellReceiverType(int type) {
		if (mConfig.get433SignalWidth(deviceId) != type) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			JsonObject jsonObject = new JsonObject();
			try {
				saveCfgInfo2SharedPreferences("433Width", type);
				jsonObject.put("433Width", type);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
	 * Starting keeps the stored time bucket and repeat days and marks the switch on; on peephole
	 * devices it first turns the door-open alarm off. The command published is then built from the
	 * whole saved MonitorModeCfg. Stopping also clears the monitoring flag and sends a single zero
	 * byte under code 135.
	 */
	public void settingMonitorMode(boolean isStart) {
		if (isStart) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveMonitorCfg2SharedPreferences(true);
			if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
				closeDoorOpenWhenOpenMonitor();
			}
			publishMonitorModeCommand();
		} else {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveMonitorCfg2SharedPreferences(false);
			// The one-byte payload {0} is the off form used in this class for codes 133, 135, 137
			// and 138.
			msgFormat.publish(135, deviceId, new byte[] {0});
		}
	}
	
	/**
	 * Same start and stop split as settingMonitorMode, but the config lives under
	 * RegularMonitorCfg and no door-open interlock applies; the toast is shown before branching.
	 */
	public void settingRegularMonitor(boolean isStart) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		if (isStart) {
			saveRegularMonitorCfg2SharedPreferences(true);
			publishRegularMonitorCommand();
		} else {
			saveRegularMonitorCfg2SharedPreferences(false);
			msgFormat.publish(138, deviceId, new byte[] {0});
		}
	}
	
	/**
	 * Unlike settingMonitorMode(true), this replaces the time bucket and repeat days with the
	 * caller's values before publishing. timeBucket must be in the four-part "HH:MM:HH:MM" form,
	 * because publishMonitorModeCommand splits it on colons.
	 */
	public void settingMonitorModeOpen(String timeBucket, byte repeatData) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		saveMonitorCfg2SharedPreferences(true, timeBucket, repeatData);
		if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
			closeDoorOpenWhenOpenMonitor();
		}
		publishMonitorModeCommand();
	}	
	
	/**
	 * index is a list position 0–3 that maps to a stored timeout of 30, 60, 120 or 180. An index
	 * outside that range stores nothing but still republishes. The whole monitor command is resent
	 * rather than one field, because publishMonitorModeCommand rebuilds it from the saved config.
	 */
	public void settingMonitorModeVideoTimeout(int index) {
		if(mConfig.getMonitorTimeOut(deviceId) != index){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			switch (index) {
			case 0:
					saveMonitorCfg2SharedPreferences("timeout", 30);
				break;
			case 1:
					saveMonitorCfg2SharedPreferences("timeout", 60);
				break;
			case 2:
					saveMonitorCfg2SharedPreferences("timeout", 120);
				break;
			case 3:
					saveMonitorCfg2SharedPreferences("timeout", 180);
				break;
			default:
				break;
			}
			if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
				closeDoorOpenWhenOpenMonitor();
			}
			publishMonitorModeCommand();
		}
	}
	
	/**
	 * Same as the timeout setter, with stored intervals of 20, 30, 60 or 120 for index 0–3.
	 */
	public void settingMonitorModeTimeInterval(int index) {
		if(mConfig.getMonitorTimeInterval(deviceId) != index){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			switch (index) {
			case 0:
				saveMonitorCfg2SharedPreferences("timeInterval", 20);
				break;
			case 1:
				saveMonitorCfg2SharedPreferences("timeInterval", 30);
				break;
			case 2:
				saveMonitorCfg2SharedPreferences("timeInterval", 60);
				break;
			case 3:
				saveMonitorCfg2SharedPreferences("timeInterval", 120);
				break;
			default:
				break;
			}
			if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
				closeDoorOpenWhenOpenMonitor();
			}
			publishMonitorModeCommand();
		}
	}
	
	/**
	 * Starts monitoring only when the current local time lies inside the saved monitor time
	 * bucket. The bucket "19:30:21:00" gives start 1170 and end 1260 minutes; at 20:00, now is
	 * 1200, which is inside. The bucket must have four numeric parts, or the indexing or parseInt
	 * throws.
	 */
	public void startingMonitor() {
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		String timeBucketStr = appConfig.getMonitorTimeBucket(deviceId);
		String[] time = timeBucketStr.split(":");

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		int start = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
		int end = Integer.parseInt(time[2]) * 60 + Integer.parseInt(time[3]);
		
		int now = hour * 60 + minute;
		// 时间段跨越午夜
		if (start > end) {
			// A wrapping bucket moves end into the next day and shifts early-morning times too.
			// For "22:00:06:00", start is 1320 and end becomes 1800. At 01:00, now goes from 60 to
			// 1500, inside; at 23:00 it stays 1380, inside; at 12:00 it becomes 2160, outside.
			end += 24 * 60;
			if (now < start) {
				now += 24 * 60;
			}
		}
		
		// Both ends are inclusive, so a bucket whose start equals its end matches only that one
		// minute.
		if (now >= start && now <= end) {
			// The monitoring flag and the countdown are set right after publishing, without
			// waiting for the device's reply.
			msgFormat.publish(136, deviceId, null, true);//触发发送监控计时
			appConfig.setMonitoring(deviceId, true);
			deviceSettingsUI.onShowMonitorCountDown();
		}else {
			appConfig.setMonitoring(deviceId, false);
			deviceSettingsUI.onDissmissMonitorCountDown();
			Toast.makeText(mContext, R.string.time_not_in_monitor_time_bucket, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * playbackTime is an index. Values 0–2 store and send a playback of 10, 20 or 30 with
	 * maxTimeout 60, and 3 stores and sends 0 for both. Any other index stores nothing and
	 * publishes an object with no fields.
	 */
	public void settingPlaybackTime(int playbackTime) {
		if(mConfig.getPlaybackTime(deviceId) != playbackTime){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			JsonObject jsonObject = new JsonObject();
			switch (playbackTime) {
			case 0:
				try {
					saveCfgInfo2SharedPreferences("playbackTime", 10);
					saveCfgInfo2SharedPreferences("maxTimeout", 60);
					jsonObject.put("playbackTime", 10);
					jsonObject.put("maxTimeout", 60);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					saveCfgInfo2SharedPreferences("playbackTime", 20);
					saveCfgInfo2SharedPreferences("maxTimeout", 60);
					jsonObject.put("playbackTime", 20);
					jsonObject.put("maxTimeout", 60);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					saveCfgInfo2SharedPreferences("playbackTime", 30);
					saveCfgInfo2SharedPreferences("maxTimeout", 60);
					jsonObject.put("playbackTime", 30);
					jsonObject.put("maxTimeout", 60);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					saveCfgInfo2SharedPreferences("playbackTime", 0);
					saveCfgInfo2SharedPreferences("maxTimeout", 0);
					jsonObject.put("playbackTime", 0);
					jsonObject.put("maxTimeout", 0);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
	 * mode is an index mapped to a resolution and frame-rate pair: 0 gives (1, 10), 1 gives (0,
	 * 10) and 2 gives (0, 1). Here the publish sits inside the try, so a failed put skips sending,
	 * while keys saved before it stay stored.
	 */
	public void settingVideoMode(int mode) {
		if(mConfig.getVideoMode(deviceId) != mode){
			JsonObject jsonObject = new JsonObject();
			try {
				AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
				switch (mode) {
				case 0:
					saveCfgInfo2SharedPreferences("videoResolution", 1);
					saveCfgInfo2SharedPreferences("videoFrameRate", 10);
					jsonObject.put("videoResolution", 1);
					jsonObject.put("videoFrameRate", 10);
					break;
					
				case 1:
					saveCfgInfo2SharedPreferences("videoResolution", 0);
					saveCfgInfo2SharedPreferences("videoFrameRate", 10);
					jsonObject.put("videoResolution", 0);
					jsonObject.put("videoFrameRate", 10);
					break;
	
				case 2:
					saveCfgInfo2SharedPreferences("videoResolution", 0);
					saveCfgInfo2SharedPreferences("videoFrameRate", 1);
					jsonObject.put("videoResolution", 0);
					jsonObject.put("videoFrameRate", 1);
					break;
				default:
					break;
				}
				msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void settingNightSensitivity(int level) {
		if(mConfig.getNightSensitivity(deviceId) != level){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("nightSensitivity", level);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("nightSensitivity", level);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	public void settingNightBrightness(int level) {
		if(mConfig.getNightBrightness(deviceId) != level){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("nightBrightness", level);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("nightBrightness", level);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
	 * timeIndex selects an entry of RingingTime_TIME, and the stored and sent value is that entry,
	 * not the index. An index outside the table throws ArrayIndexOutOfBoundsException, which the
	 * JsonException catch does not handle.
	 */
	public void settingRingingTime(int timeIndex) {
		if(mConfig.getRingTime(deviceId) != timeIndex){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			
			JsonObject jsonObject = new JsonObject();
			try {
				int time = DeviceParamConstantValue.RingingTime_TIME[timeIndex];
				saveCfgInfo2SharedPreferences("ringingTime", time);
				jsonObject .put("ringingTime", time);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
     * 设置开门报警阀值
     */
	public void settingDoorOpenAlarmingSensitivity(int level) {
		// Same compare, save and send pattern as the other single-value setters, under the key
		// "doorOpenSensitivity".
		if (mConfig.getDoorOpenSensitivity(deviceId) != level) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveCfgInfo2SharedPreferences("doorOpenSensitivity", level);
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.put("doorOpenSensitivity", level);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}
	}
	
	/**
	 * Only the peephole formatter can build the door-open payload, so on other device types the
	 * enabled state is saved but nothing is published. soundLevel and timeLevel go only into the
	 * payload; the saved "sound" entry holds timePresence instead. Disabling overwrites
	 * doorOpenCfg with switch false, an empty time and repeat zero.
	 */
	public void settingDoorOpenAlarmingSwitch(boolean isOpen, int soundLevel, int timeLevel, String timeBucket, boolean timePresence, byte repeatData) {
		if (isOpen) {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveDoorOpenCfg2SharedPreferences(true, timeBucket, timePresence, repeatData);
			// The monitor interlock runs before the door-open payload is built and published.
			if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE) {
				closeMonitorWhenOpenDoorOpen();
			}
			if (msgFormat instanceof PeepHoleMsgFormat) {
				byte[] data = ((PeepHoleMsgFormat) msgFormat).generateDoorOpenParameters(timePresence, soundLevel, timeLevel, repeatData);
				msgFormat.publish(133, deviceId, data);
			}
		} else {
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			saveDoorOpenCfg2SharedPreferences(false, "", false, (byte) 0);
			msgFormat.publish(133, deviceId, new byte[] {0});
		}
	}
	
	/**
	 * The saved "time" entry is timeBucket while the payload uses startTime and endTime, so
	 * callers must pass values that describe the same period. Only the doorbell formatter
	 * publishes the enabled form. Turning off saves index 1 with an empty time and sends {0} on
	 * every device type.
	 */
	public void settingMotionDetectSwitch(boolean isOpen, int startTime, int endTime, String timeBucket, byte repeatDate) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		if (isOpen) {
			saveMotionDetectCfg2SharedPreferences(true, mConfig.getMotionDetectTime(deviceId), timeBucket, repeatDate);
			if (msgFormat instanceof DoorBellMsgFormat) {
				int bodyStayingTime;
				// For ids starting with "J" or "H", the stored value is sent as it is; for all
				// other ids, the stored value is an index into MOTION_DETECT_TIME.
				if (deviceId.startsWith("J") || deviceId.startsWith("H")) {
					bodyStayingTime = mConfig.getMotionDetectTimeValue(deviceId);
				} else {
					bodyStayingTime = DeviceParamConstantValue.MOTION_DETECT_TIME[AppConfig.getAppConfig(mContext).getMotionDetectTime(deviceId)];
				}
				byte[] data = ((DoorBellMsgFormat) msgFormat).generateMotionDetectParameters(bodyStayingTime, startTime, endTime, repeatDate);
				msgFormat.publish(137, deviceId, data);
			}
		} else {
			saveMotionDetectCfg2SharedPreferences(false, 1, "", (byte) 0);
			msgFormat.publish(137, deviceId, new byte[] {0});
		}
	}
	
	/**
	 * Levels 0–3 store 0, 3, 6 or 9 as motionDetectTime, level 4 stores the temporary value kept
	 * in AppConfig, and any other level stores nothing. There is no unchanged check: the full
	 * motion command is always rebuilt from the saved motionDetectCfg and sent.
	 */
	public void settingMotionDetectBodyStayingTime(int level) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		switch (level) {
		case 0:
			saveMotionDetectCfg2SharedPreferences("motionDetectTime", 0);
			break;
			
		case 1:
			saveMotionDetectCfg2SharedPreferences("motionDetectTime", 3);
			break;
		
		case 2:
			saveMotionDetectCfg2SharedPreferences("motionDetectTime", 6);
			break;
			
		case 3:
			saveMotionDetectCfg2SharedPreferences("motionDetectTime", 9);
			break;
			
		case 4:
			saveMotionDetectCfg2SharedPreferences("motionDetectTime", mConfig.getMotionDetectTimeTempValue(deviceId));
			break;
		default:
			break;
		}
		
		publishMotionDetectCommand();
	}	
	
	/**
	 * Overload of settingRegularMonitor that also replaces the saved time and repeat days; the
	 * time string reaches the doorbell formatter unparsed.
	 */
	public void settingRegularMonitor(String timeBucket, byte repeatData) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		saveRegularMonitorCfg2SharedPreferences(true, timeBucket, repeatData);
		publishRegularMonitorCommand();
	}
	
	/**
	 * array holds six values in key-list order: brightness, contrast ratio, saturation, tone,
	 * gamma and gain. They are saved as ints only when array has exactly six entries, yet sent as
	 * strings, so 12 becomes "12". A shorter array throws ArrayIndexOutOfBoundsException after
	 * nothing was saved.
	 */
	public void settingCameraDayParameters(int array[]) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		JsonObject jsonObject = new JsonObject();
		saveCfgInfo2SharedPreferences(new String[] {"cameraDayBrightness", "cameraDayContrastRatio", "cameraDaySaturation", "cameraDayTone", "cameraDayGamma", "cameraDayGain"}, array);
		try {
			jsonObject.put("cameraDayBrightness", String.valueOf(array[0]));
			jsonObject.put("cameraDayContrastRatio", String.valueOf(array[1]));
			jsonObject.put("cameraDaySaturation", String.valueOf(array[2]));
			jsonObject.put("cameraDayTone", String.valueOf(array[3]));
			jsonObject.put("cameraDayGamma", String.valueOf(array[4]));
			jsonObject.put("cameraDayGain", String.valueOf(array[5]));
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Night counterpart of settingCameraDayParameters, with the same length rules and string
	 * encoding.
	 */
	public void settingCameraNightParameters(int array[]) {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		JsonObject jsonObject = new JsonObject();
		saveCfgInfo2SharedPreferences(new String[] {"cameraNightBrightness", "cameraNightContrastRatio", "cameraNightSaturation", "cameraNightTone", "cameraNightGamma", "cameraNightGain"}, array);
		try {
			jsonObject.put("cameraNightBrightness", String.valueOf(array[0]));
			jsonObject.put("cameraNightContrastRatio", String.valueOf(array[1]));
			jsonObject.put("cameraNightSaturation", String.valueOf(array[2]));
			jsonObject.put("cameraNightTone", String.valueOf(array[3]));
			jsonObject.put("cameraNightGamma", String.valueOf(array[4]));
			jsonObject.put("cameraNightGain", String.valueOf(array[5]));
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	public final void endSetting() {
	}
	
	/**
	 * Sends the stored update parameters exactly as saved, using the four-argument publish. Only
	 * afterwards does it set "updating" to 0 in the local copy and write that back, so the sent
	 * payload never contains that change. If the stored string is not valid JSON, the constructor
	 * throws and nothing is sent.
	 */
	public void updateDeviceFirmware() {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
		try {
			String param = AppConfig.getAppConfig(mContext).getDeviceUpdateParams(deviceId);
			JsonObject jsonObject = new JsonObject(param);
			Log.d(TAG, "device update, send json:" + jsonObject.toString());
			msgFormat.publish(3, deviceId, jsonObject.toString().getBytes(), true);
			jsonObject.put("updating", 0);
			AppConfig.getAppConfig(mContext).setDeviceUpdateParams(deviceId, jsonObject.toString());
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs before a monitor mode is enabled. If the door-open alarm is on, it is switched off both
	 * locally and on the device. Otherwise the doorOpenCfg entry is just dropped from the blob and
	 * the device is not contacted.
	 */
	private void closeDoorOpenWhenOpenMonitor() {
		if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE && mConfig.getDoorOpenAlarming(deviceId)) {
			saveDoorOpenCfg2SharedPreferences(false, "", false, (byte) 0);
			msgFormat.publish(133, deviceId, new byte[] {0});
		} else {
			JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
			jsonObject.map.remove("doorOpenCfg");
			AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
		}
	}
	
	/**
	 * Mirror of closeDoorOpenWhenOpenMonitor in the other direction: it switches monitor mode off
	 * when it is on, which also clears the monitoring flag, or else drops MonitorModeCfg from the
	 * blob.
	 */
	private void closeMonitorWhenOpenDoorOpen() {
		if (mDevice.getDeviceType() == EnumDeviceType.PEEP_HOLE && mConfig.getMonitorMode(deviceId)) {
			saveMonitorCfg2SharedPreferences(false);
			msgFormat.publish(135, deviceId, new byte[] {0});
		} else {
			JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
			jsonObject.map.remove("MonitorModeCfg");
			AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
		}
	}
	
	/**
	 * Each call is a full read-modify-write of the device blob, so several calls in a row each see
	 * the previous write. Setters build their payload in a separate JsonObject that is never
	 * stored.
	 */
	private void saveCfgInfo2SharedPreferences(String key, int value) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		try {
			jsonObject.put(key, value);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}
	
	/**
	 * Writes parallel arrays of keys and values in one read-modify-write; when the lengths differ,
	 * it returns without saving anything.
	 */
	private void saveCfgInfo2SharedPreferences(String array[], int arg[]) {
		if(array.length != arg.length){
			return;
		}
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		try {
			for(int i = 0; i < array.length; i++){
				jsonObject.put(array[i], arg[i]);
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}

	/**
	 * 存储门铃模式SharedPreferences
	 * 设置时间：如19:30:21:00 
	 * 格式：小时：分钟：小时：分钟
	 * @param isMonitorMode 是否开启门铃模式
	 */
	private void saveMonitorCfg2SharedPreferences(boolean isMonitorMode) {
		// The monitoring flag set by startingMonitor is cleared only on switch-off. The time
		// bucket and repeat days are carried over from what AppConfig currently reports.
		if (!isMonitorMode) {
			mConfig.setMonitoring(deviceId, false);
		}
		saveMonitorCfg2SharedPreferences(isMonitorMode, mConfig.getMonitorTimeBucket(deviceId), mConfig.getMonitorTimeRepeatDate(deviceId));
	}

	/**
	 * 存储门铃模式SharedPreferences
	 * 设置时间：如19:30:21:00 
	 * 格式：小时：分钟：小时：分钟
	 * @param isMonitorMode 是否开启门铃模式
	 * @param timeBucket 门铃模式运行的时间段
	 * @param repeatDate 重复日期
	 */
	private void saveMonitorCfg2SharedPreferences(boolean isMonitorMode, String timeBucket, byte repeatDate) {
		// An existing MonitorModeCfg keeps its timeInterval and timeout. Only when the object is
		// missing are these seeded, by mapping the stored indices through
		// MONITOR_MODE_TIME_INTERVAL and MONITOR_MODE_TIMEOUT. switch, timeBucket and repeat are
		// always overwritten.
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		try {
			JsonObject jsonObject2 = jsonObject.optJsonObject("MonitorModeCfg");
			if (jsonObject2 == null) {
				jsonObject2 = new JsonObject();
				jsonObject2.put("timeInterval", DeviceParamConstantValue.MONITOR_MODE_TIME_INTERVAL[mConfig.getMonitorTimeInterval(deviceId)]);
				jsonObject2.put("timeout", DeviceParamConstantValue.MONITOR_MODE_TIMEOUT[mConfig.getMonitorTimeOut(deviceId)]);
			}
			jsonObject2.put("switch", isMonitorMode);
			jsonObject2.put("timeBucket", timeBucket);
			jsonObject2.put("repeat", repeatDate);
			jsonObject.put("MonitorModeCfg", jsonObject2);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}
	
	/**
	 * Updates one numeric field of MonitorModeCfg, such as ("timeout", 60). A missing object is
	 * first seeded from AppConfig with switch true, so changing one parameter also enables monitor
	 * mode in the saved config.
	 */
	private void saveMonitorCfg2SharedPreferences(String key, int timeout) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		try {
			JsonObject jsonObject2 = jsonObject.optJsonObject("MonitorModeCfg");
			if (jsonObject2 == null) {
				jsonObject2 = new JsonObject();
				jsonObject2.put("timeInterval", DeviceParamConstantValue.MONITOR_MODE_TIME_INTERVAL[appConfig.getMonitorTimeInterval(deviceId)]);
				jsonObject2.put("timeout", DeviceParamConstantValue.MONITOR_MODE_TIMEOUT[appConfig.getMonitorTimeOut(deviceId)]);
				jsonObject2.put("switch", true);
				jsonObject2.put("timeBucket", appConfig.getMonitorTimeBucket(deviceId));
				jsonObject2.put("repeat", appConfig.getMonitorTimeRepeatDate(deviceId));
			}
			jsonObject2.put(key, timeout);
			jsonObject.put("MonitorModeCfg", jsonObject2);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}

	/**
	 * Replaces doorOpenCfg as a whole on each call; nothing from the previous entry is kept.
	 */
	private void saveDoorOpenCfg2SharedPreferences(boolean isOpenDoorOpen, String timeBucket, boolean timePresence, byte repeatDate) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		JsonObject jsonObject1 = new JsonObject();
		try {
			jsonObject1.put("switch", isOpenDoorOpen);
			jsonObject1.put("time", timeBucket);
			jsonObject1.put("sound", timePresence);
			jsonObject1.put("repeat", repeatDate);
			jsonObject.put("doorOpenCfg", jsonObject1);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}

	/**
	 * Replaces motionDetectCfg as a whole. lastTime is an index into MOTION_DETECT_TIME; ids
	 * starting with "J" or "H" ignore it and store the temporary value instead.
	 */
	private void saveMotionDetectCfg2SharedPreferences(boolean isOpen, int lastTime, String timeBucket, byte repeatDate) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		JsonObject jsonObject1 = new JsonObject();
		
		try {
			jsonObject1.put("switch", isOpen);
			if (deviceId.startsWith("J") || deviceId.startsWith("H")) {
				jsonObject1.put("motionDetectTime", mConfig.getMotionDetectTimeTempValue(deviceId));
			} else {
				jsonObject1.put("motionDetectTime", DeviceParamConstantValue.MOTION_DETECT_TIME[lastTime]);
			}
			jsonObject1.put("time", timeBucket);
			jsonObject1.put("repeat", repeatDate);
			jsonObject.put("motionDetectCfg", jsonObject1);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}

	/**
	 * Merges one field into motionDetectCfg. A missing object is seeded from AppConfig with switch
	 * true before the field is written.
	 */
	private void saveMotionDetectCfg2SharedPreferences(String key, int bodyStayingTime) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		try {
			JsonObject jsonObject2 = jsonObject.optJsonObject("motionDetectCfg");
			if (jsonObject2 == null) {
				jsonObject2 = new JsonObject();
				if (deviceId.startsWith("J") || deviceId.startsWith("H")) {
					jsonObject2.put("motionDetectTime", appConfig.getMotionDetectTimeTempValue(deviceId));
				} else {
					jsonObject2.put("motionDetectTime", DeviceParamConstantValue.MOTION_DETECT_TIME[appConfig.getMotionDetectTime(deviceId)]);
				}
				jsonObject2.put("switch", true);
				jsonObject2.put("time", appConfig.getMotionDetectSetTime(deviceId));
				jsonObject2.put("repeat", appConfig.getMotionDetectRepeatDate(deviceId));
			}
			jsonObject2.put(key, bodyStayingTime);
			jsonObject.put("motionDetectCfg", jsonObject2);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}
	
	/**
	 * Toggles only the switch of RegularMonitorCfg. A missing object is first seeded with the
	 * timeout taken from PlaybackTime_TIME at the stored playback index, plus the saved time,
	 * repeat days and number.
	 */
	private void saveRegularMonitorCfg2SharedPreferences(boolean isOpen) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		try {
			JsonObject jsonObject2 = jsonObject.optJsonObject("RegularMonitorCfg");
			if (jsonObject2 == null) {
				jsonObject2 = new JsonObject();
				jsonObject2.put("timeout", DeviceParamConstantValue.PlaybackTime_TIME[AppConfig.getAppConfig(mContext).getPlaybackTime(deviceId)]);
				jsonObject2.put("time", mConfig.getRegularMonitorTime(deviceId));
				jsonObject2.put("repeat", mConfig.getRegularMonitorTimeRepeatDate(deviceId));
				jsonObject2.put("number", mConfig.getTimeSelectedNumbers(deviceId));
			}
			jsonObject2.put("switch", isOpen);
			jsonObject.put("RegularMonitorCfg", jsonObject2);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}
	
	/**
	 * Always overwrites switch, time, repeat and number. Only the timeout is kept from an existing
	 * object, or seeded when the object is missing.
	 */
	private void saveRegularMonitorCfg2SharedPreferences(boolean isMonitorMode, String timeBucket, byte repeatDate) {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		try {
			JsonObject jsonObject2 = jsonObject.optJsonObject("RegularMonitorCfg");
			if (jsonObject2 == null) {
				jsonObject2 = new JsonObject();
				jsonObject2.put("timeout", DeviceParamConstantValue.PlaybackTime_TIME[appConfig.getPlaybackTime(deviceId)]);
			}
			jsonObject2.put("switch", isMonitorMode);
			jsonObject2.put("time", timeBucket);
			jsonObject2.put("repeat", repeatDate);
			jsonObject2.put("number", appConfig.getTimeSelectedNumbers(deviceId));
			jsonObject.put("RegularMonitorCfg", jsonObject2);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
	}
	
	@SuppressLint("ResourceType") 
	private void startSetting() {
		AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
	}
	
	/**
	 * Updates the in-memory device and hands it to the DeviceListManager singleton; nothing is
	 * sent to the device.
	 */
	public void onDeviceNameChanged(String newName) {
		mDevice.setDeviceName(newName);
		DeviceListManager._instance.updateDevice(mDevice);
	}
	
	/**
	 * Runs in two phases. First, every listed key is removed from the stored blob and the blob is
	 * saved. Then each AppConfig getter is compared with its default, and each differing value is
	 * saved again and added to one payload. That payload is published under 134 only if at least
	 * one value differed; otherwise an "already default" toast shows.
	 */
	public void restoreDefaultSettings() {
		JsonObject jsonObject = AppConfig.readDeviceCfgInfo(deviceId);
		jsonObject.map.remove("videoResolution");
		jsonObject.map.remove("videoFrameRate");
		jsonObject.map.remove("workMode");
		jsonObject.map.remove("playbackTime");
		jsonObject.map.remove("maxTimeout");
		jsonObject.map.remove("nightBrightness");
		jsonObject.map.remove("nightSensitivity");
		jsonObject.map.remove("ringingTime");
		// 日间Camera参数
	    jsonObject.map.remove("cameraDayBrightness");
	    jsonObject.map.remove("cameraDayContrastRatio");
	    jsonObject.map.remove("cameraDaySaturation");
	    jsonObject.map.remove("cameraDayTone");
	    jsonObject.map.remove("cameraDayGamma");
	    jsonObject.map.remove("cameraDayGain");
	    // 夜间Camera参数
	    jsonObject.map.remove("cameraNightBrightness");
	    jsonObject.map.remove("cameraNightContrastRatio");
	    jsonObject.map.remove("cameraNightSaturation");
	    jsonObject.map.remove("cameraNightTone");
	    jsonObject.map.remove("cameraNightGamma");
	    jsonObject.map.remove("cameraNightGain");
		// 门铃接收器设置
		jsonObject.map.remove("433Width");
		AppConfig.saveDeviceCfgInfo(deviceId, jsonObject);
		
		boolean isChanged = false;
		// From here on, jsonObject is a fresh payload and no longer the stored blob.
		jsonObject = new JsonObject();
		try {
			// Default video mode 1 corresponds to resolution 0 and frame rate 10, the same pair
			// settingVideoMode uses for index 1.
			if (mConfig.getVideoMode(deviceId) != 1) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("videoResolution", 0);
				saveCfgInfo2SharedPreferences("videoFrameRate", 10);
				jsonObject.put("videoResolution", 0);
				jsonObject.put("videoFrameRate", 10);
			}
			if (mConfig.getWorkMode(deviceId) != 1) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("workMode", 1);
				jsonObject.put("workMode", 1);
			}
			// Playback index 1 maps to 20, as in settingPlaybackTime, but here maxTimeout is
			// neither saved nor sent.
			if (mConfig.getPlaybackTime(deviceId) != 1) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("playbackTime", 20);
				jsonObject.put("playbackTime", 20);
			}
			if (mConfig.getNightBrightness(deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("nightBrightness", 0);
				jsonObject.put("nightBrightness", 0);
			}
			if (mConfig.getNightSensitivity(deviceId) != 1) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("nightSensitivity", 1);
				jsonObject.put("nightSensitivity", 1);
			}
			// The ring time is compared with 0, while 10 is the value saved and sent.
			if (mConfig.getRingTime(deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("ringingTime", 10);
				jsonObject.put("ringingTime", 10);
			}
			// 日间Camera参数
			if (mConfig.getCameraDayBrightness(mContext, deviceId) != 12) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDayBrightness", 12);
				jsonObject.put("cameraDayBrightness", 12);
			}
			if (mConfig.getCameraDayContrastRatio(mContext, deviceId) != 18) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDayContrastRatio", 18);
				jsonObject.put("cameraDayContrastRatio", 18);
			}
			if (mConfig.getCameraDaySaturation(mContext, deviceId) != 60) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDaySaturation", 60);
				jsonObject.put("cameraDaySaturation", 60);
			}
			if (mConfig.getCameraDayTone(mContext, deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDayTone", 0);
				jsonObject.put("cameraDayTone", 0);
			}
			if (mConfig.getCameraDayGamma(mContext, deviceId) != 100) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDayGamma", 100);
				jsonObject.put("cameraDayGamma", 100);
			}
			if (mConfig.getCameraDayGain(mContext, deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraDayGain", 0);
				jsonObject.put("cameraDayGain", 0);
			}
			// 夜间Camera参数
			if (mConfig.getCameraNightBrightness(mContext, deviceId) != 20) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightBrightness", 20);
				jsonObject.put("cameraNightBrightness", 20);
			}
			if (mConfig.getCameraNightContrastRatio(mContext, deviceId) != 16) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightContrastRatio", 16);
				jsonObject.put("cameraNightContrastRatio", 16);
			}
			if (mConfig.getCameraNightSaturation(mContext, deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightSaturation", 0);
				jsonObject.put("cameraNightSaturation", 0);
			}
			if (mConfig.getCameraNightTone(mContext, deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightTone", 0);
				jsonObject.put("cameraNightTone", 0);
			}
			if (mConfig.getCameraNightGamma(mContext, deviceId) != 130) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightGamma", 130);
				jsonObject.put("cameraNightGamma", 130);
			}
			if (mConfig.getCameraNightGain(mContext, deviceId) != 0) {
				isChanged = true;
				saveCfgInfo2SharedPreferences("cameraNightGain", 0);
				jsonObject.put("cameraNightGain", 0);
			}
			// 门铃设置是否改变
			if (mConfig.get433SignalWidth(deviceId) != 0) {
				// The second character of the id picks the default width: "A" resets it to 0 and
				// "B" to 1. Both checks sit inside the non-zero guard, so a "B" device with width
				// 0 stays at 0. An id shorter than two characters throws
				// StringIndexOutOfBoundsException.
				if (deviceId.substring(1, 2).equals("A")) {
					isChanged = true;
					saveCfgInfo2SharedPreferences("433Width", 0);
					jsonObject.put("433Width", 0);
				}
				if (deviceId.substring(1, 2).equals("B")) {
					if (mConfig.get433SignalWidth(deviceId) != 1) {
						isChanged = true;
						saveCfgInfo2SharedPreferences("433Width", 1);
						jsonObject.put("433Width", 1);
					}
				}
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
		if(isChanged){
			AppContext.showToastLong(R.string.device_offline_settiings_take_effect_next_time);
			msgFormat.publish(134, deviceId, jsonObject.toString().getBytes());
		}else{
			Toast.makeText(mContext, R.string.device_default_state_already, Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	/**
	 * Rebuilds the complete monitor-mode command from the saved MonitorModeCfg, falling back field
	 * by field to AppConfig values. Times become minutes since midnight, so "19:30:21:00" gives
	 * 1170 and 1260. Only the peephole formatter publishes; other device types send nothing.
	 */
	private void publishMonitorModeCommand() {
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		JsonObject jsonObject;
		try {
			jsonObject = AppConfig.readDeviceCfgInfo(deviceId).getJsonObject("MonitorModeCfg");
			int interval = jsonObject.optInt("timeInterval", DeviceParamConstantValue.MONITOR_MODE_TIME_INTERVAL[appConfig.getMonitorTimeInterval(deviceId)]);
			int timeout = jsonObject.optInt("timeout", DeviceParamConstantValue.MONITOR_MODE_TIMEOUT[appConfig.getMonitorTimeOut(deviceId)]);
			// The cast keeps only the low 8 bits of the stored repeat value, the same width as the
			// byte the save helpers store.
			byte repeat = (byte) jsonObject.optInt("repeat", appConfig.getMonitorTimeRepeatDate(deviceId));
			String time = appConfig.getMonitorTimeBucket(deviceId);
			Object timeObject = jsonObject.opt("timeBucket");
			if (timeObject != null) {
				time = timeObject.toString();
			}
			String[] timeArray = time.split(":");
			int startTime = Integer.parseInt(timeArray[0]) * 60 + Integer.parseInt(timeArray[1]);
			int endTime = Integer.parseInt(timeArray[2]) * 60 + Integer.parseInt(timeArray[3]);
			if (msgFormat instanceof PeepHoleMsgFormat) {
				byte[] data = ((PeepHoleMsgFormat) msgFormat).generateMonitorOpenParameters(interval, timeout, startTime, endTime, repeat);  
				msgFormat.publish(135, deviceId, data);
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Regular-monitor counterpart of publishMonitorModeCommand. It rebuilds the command from
	 * RegularMonitorCfg with per-field fallbacks, passes the time string unparsed, and publishes
	 * under 138 only through the doorbell formatter.
	 */
	private void publishRegularMonitorCommand() {
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		JsonObject jsonObject;
		try {
			jsonObject = AppConfig.readDeviceCfgInfo(deviceId).getJsonObject("RegularMonitorCfg");
			int timeout = jsonObject.optInt("timeout", DeviceParamConstantValue.PlaybackTime_TIME[appConfig.getPlaybackTime(deviceId)]);
			byte repeat = (byte) jsonObject.optInt("repeat", appConfig.getRegularMonitorTimeRepeatDate(deviceId));
			String time = appConfig.getRegularMonitorTime(deviceId);
			Object timeObject = jsonObject.opt("time");
			if (timeObject != null) {
				time = timeObject.toString();
			}
			int number = jsonObject.optInt("number", appConfig.getTimeSelectedNumbers(deviceId));
			if (msgFormat instanceof DoorBellMsgFormat) {
				byte[] data = ((DoorBellMsgFormat) msgFormat).generateRegularMonitorOpenParameters(timeout, time, repeat, number);  
				msgFormat.publish(138, deviceId, data);
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Motion-detect counterpart of publishMonitorModeCommand. It rebuilds the command from
	 * motionDetectCfg, converts the time bucket to minutes in the same way, and publishes under
	 * 137 only through the doorbell formatter.
	 */
	private void publishMotionDetectCommand() {
		AppConfig appConfig = AppConfig.getAppConfig(mContext);
		JsonObject jsonObject;
		try {
			jsonObject = AppConfig.readDeviceCfgInfo(deviceId).getJsonObject("motionDetectCfg");
			int bodyStayingTime;
			if (deviceId.startsWith("J") || deviceId.startsWith("H")) {
				bodyStayingTime = jsonObject.optInt("motionDetectTime", appConfig.getMotionDetectTimeTempValue(deviceId));
			} else {
				// For ids not starting with J or H, the stored value is sent, falling back to the
				// entry of MOTION_DETECT_TIME for the stored index.
				bodyStayingTime = jsonObject.optInt("motionDetectTime", DeviceParamConstantValue.MOTION_DETECT_TIME[appConfig.getMotionDetectTime(deviceId)]);
			}
			byte repeat = (byte) jsonObject.optInt("repeat", appConfig.getMotionDetectRepeatDate(deviceId));
			String time = appConfig.getMotionDetectSetTime(deviceId);
			Object timeObject = jsonObject.opt("time");
			if (timeObject != null) {
				time = timeObject.toString();
			}
			String[] timeArray = time.split(":");
			int startTime = Integer.parseInt(timeArray[0]) * 60 + Integer.parseInt(timeArray[1]);
			int endTime = Integer.parseInt(timeArray[2]) * 60 + Integer.parseInt(timeArray[3]);
			if (msgFormat instanceof DoorBellMsgFormat) {
				byte[] data = ((DoorBellMsgFormat) msgFormat).generateMotionDetectParameters(bodyStayingTime, startTime, endTime, repeat);  
				msgFormat.publish(137, deviceId, data);
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The subject calls this for each registered observer, and replies for other devices are
	 * dropped. The Message first carries a bundle with DEVICEID, but for types 1, 3 and 132
	 * setData replaces it with the incoming bundle. Type 133 sets a code only for result 1 or 255,
	 * and unmatched types keep what at 0; the message is posted in every case.
	 */
	@Override
	public void onStateMessageReceived(int type, String deviceId, Bundle data) {
		if(!deviceId.equals(this.deviceId)){
			return;
		}
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("DEVICEID", deviceId);
		message.setData(bundle);
		
		if(type == 1){
			message.what = BATTERY_RECEIVED;
			message.setData(data);
		}else if(type == 133){
			// A missing "code" reads as -1 and, like any value other than 1 or 255, leaves what at
			// 0.
			int value = data.getInt("code", -1);
			if (value == 1 || value == 255) {
				message.what = DOOR_OPEN_SET_SUCCESS;
			}
		}else if(type == 3){
			message.what = UPDATE_FIRMWARE;
			message.setData(data);
		} else {
			switch (type) {
			case 132:
				message.what = BATTERY_RECEIVED;
				message.setData(data);
				break;
			case 134:
				message.what = ADVANCED_SET_SUCCESS;
				break;
			case 135:
				message.what = MONITOR_MODE;
				break;
			case 136:
				message.what = MONITOR_START;
				break;
			case 137:
				message.what = MOTION_DETECT_SET_SUCCESS;
				break;
			case 138:
				message.what = REGULAR_MONITOR;
				break;
			default:
				break;
			}
		}
		
		// sendMessage queues the message for the handler's thread, so DeviceSettingsHandler runs
		// there rather than on the thread that delivered the state message.
		handler.sendMessage(message);
	}
}
