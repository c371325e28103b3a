/*
 * Stores and reads the app's settings on Android through shared preferences, using
 * SharedPreferencesUtils and StringHelper. Global settings use fixed key names. Per-device
 * settings build each key by joining a device id with a suffix, so a setting's getter, setter and
 * remover must all assemble the same key. The single instance comes from getAppConfig, which also
 * captures the Context that almost every method reads through mContext, static methods included;
 * calls made before getAppConfig run without that Context. Many getters write their default back
 * on first read, and initDeviceSettings wipes a device's stored settings by calling the grouped
 * remove methods.
 */
package com.telraria.smarthome.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telraria.smarthome.common.SharedPreferencesUtils;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.constant.SharedPreferencesKeyEnum;
import com.telraria.smarthome.db.bean.Deviceinfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import unnamed.StringHelper;
import unnamed.JsonException;
import unnamed.JsonObject;

/**
 * Tells Android Lint not to warn, anywhere in this class, about calls to APIs newer than the app's
 * minimum SDK, so such calls here get no build-time check.
 */
@SuppressLint("NewApi")
public class AppConfig {
	/**
	 * Key names and action texts below are matched by exact string equality wherever they are read
	 * back, so renaming one makes the values already stored under the old text unreachable.
	 */
	public static final String TAG = "AppConfig";
	public static final String APP_CONFIG = "config";
	/**
	 * Plain action strings; a sender and a receiver only match when both use these exact texts.
	 */
	public static final String ALARM_ALERT_ACTION = "com.telraria.smarthome.common.ALARM_ALERT";
	public static final String DOORVIEW_ALERT_ACTION = "com.telraria.smarthome.common.DOORVIEW_ALARM_ALERT";
	public static final String ALARM_KILLED = "ALARM_KILLED";
	public static final String ALARM_KILLED_TIMEOUT = "ALARM_KILLED_TIMEOUT";
	public static final String ALARM_INTENT_EXTRA = "ALARM_INTENT_EXTRA";
	public static final String DEFAULT_ALARM_TIMEOUT = "DEFAULT_ALARM_TIMEOUT";
	public static final String ALARM_REPLACED = "ALARM_REPLACED";
	/**
	 * Separators kept as constants so topic strings are split and joined with the same character
	 * everywhere they are used.
	 */
	public final static String config_topic_split_path = "/";
	// 配置文件里的值
	public final static String config_topic = "topic";
	public final static  String config_topic_split_dot = ".";
	public final static String config_connections = "connections";
	public final static String config_clientId = "clientId";
	public final static String config_ipaddress = "ip";
	public final static String config_port = "port";
	public final static String config_username = "username";
	public final static String config_password = "password";
	public final static String config_del_with_pic = "delmessage";
	public final static String config_action = "action";
	public final static String config_deviceid = "deviceid";
	public final static  String config_macaddress = "mac";
	public final static  String config_longitude = "longitude";
	public final static  String config_latitude ="latitude";
	public final static  String config_position = "position";
	public final static String config_position_label = "positionLabel";
	public final static String config_message = "message";
	public final static String config_messageid = "messageid";
	public final static  String config_time = "timeslot";
	public final static String config_timeout = "timeout";
	/**
	 * Returned by getShareDevice when no share_device value is stored, unless debugMode forces the
	 * result to true.
	 */
	public final static boolean config_shareDevice_default = false;
	public final static  String config_shareDevice = "share_device";
	public final static int config_defaultVideoTimeOut = 30000;
	public final static int config_defaultPicIntervalMAXTime = 0;
	public final static String config_picture_size = "pictureSize";
	public final static String config_picPath = "picpath";
	public final static String config_sound = "sound";
	public final static  String config_history = "history";
	public final static String config_historyProperty = "history";
	public final static String config_simpleconfig = "simpleconfig";
	public final static String config_alarm = "alarm";
	public final static String config_videopath = "videopath";
	/** ssl密钥是否有效 */
	public final static String config_ssl = "ssl";
	/** ssl密钥文件名 */
	public final static  String config_ssl_key = "ssl_key";
	/** 清除session */
	public final static  String config_cleanSession = "cleanSession";
	/** qos质量 */
	public final static  String config_qos = "qos";
	/** 消息是否停留 */
	public final static  String config_retained = "retained";
	/** 链接状态 */
	public final static  String config_ConnectionStatusProperty = "connectionStatus";
	/** 门开关报警临时关闭 */
	public final static  String config_doorOpen_close_tempopary = "doorOpenAlarmingClosedTemporary";
	/** 移动侦测临时关闭 */
	public final static String config_motionDetect_close_tempopary = "motionDetectClosedTemporary";
	/** 门口机的等待界面 */
	public final static String config_doorView_waiting_mode = "doorViewWaitingMode";
	/** 移动侦测的等待界面 */
	public final static String config_motionView_waiting_mode = "motionViewWaitingMode";
	
	/** 使用警告音 */
	public final static String config_alarm_close ="alarm_close";
	/**
	 * Non-final static default: getAlarmClose writes the current value of this field back on the
	 * first read of an empty key, so changing it at runtime only affects installs that have
	 * nothing stored yet.
	 */
	public static boolean config_alarm_close_default = false;
	/** 铃声震动 */
	public static boolean config_vibrate_default = true;
	/**
	 * Preference key read by getVibrate and written by setVibrate; both go through the global
	 * get/set pair, so the key is not tied to any device.
	 */
	public static final String config_vibrate="vibrate";
	/** 是否删除视频、图片 */
	public static boolean config_del_with_pic_default = true;
	/**
	 * Read by getCleanSession only when no cleanSession value is stored; after that first read the
	 * stored text decides the result and this field is ignored.
	 */
	public static boolean config_cleanSession_default = false;
	/** 是否连接主服务器 */
	public final String config_work_mode;
	/** 视频调节 */
	public final String config_video_mode;
	/**
	 * Names used as keys or fields elsewhere; each is looked up by this exact text.
	 */
	public final static String config_device = "device";	
	public final static String config_manage_server  = "manage_server";
	public static final String config_backup_ssl = "backup_ssl";
	/** 摄像头初始化失败 */
	public final static String config_camera_init_fail = "camera_init_fail";	
	/**
	 * The keepalive name is kept with the connection-related keys above it; the value it names is
	 * not read in this class.
	 */
	public final static String config_keepalive = "keepalive";
	public static final String space= " ";
	/** 唯一uuID */
	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	public static final String CONF_ACCESSTOKEN = "accessToken";
	public static final String CONF_ACCESSSECRET = "accessSecret";
	public static final String CONF_LOAD_IMAGE = "perf_loadimage";
	/**
	 * Process-wide slot shared by all users of the class; nothing here assigns it, so it stays
	 * null until some other code sets it.
	 */
	public static Deviceinfo currentVideoDevice;
	/**
	 * volatile is needed for the double-checked locking in getAppConfig, so that a thread seeing a
	 * non-null reference sees the constructor's writes to the final fields.
	 */
	public static volatile AppConfig  appConfig ;
	/**
	 * Mutable static flags with no locking in this class; every thread reads and writes the same
	 * fields directly.
	 */
	public static boolean is_first_in = true;
	public static boolean is_outlet_cycle ;
	public static boolean is_usb_cycle;
	/**
	 * One process-wide LinkedList of byte arrays; LinkedList itself does no locking, so code
	 * sharing it across threads has to synchronize on its own.
	 */
	public static List<byte[]> orderList = new LinkedList<byte[]>();
	public static String config_authKey = "AUTH_KEY_PLACEHOLDER";

	/**
	 * Static, but reads through mContext, so it depends on getAppConfig having already stored a
	 * Context; false is returned while no value is stored.
	 */
	public static boolean getAppNeutralVersion() {
		return SharedPreferencesUtils.getBoolean(mContext, "appNeutralVersion", false);
	}

	/**
	 * Writes the flag that getAppNeutralVersion reads, under the same literal key; both must keep
	 * the same text.
	 */
	public static void setAppNeutralVersion(boolean mAppNeutralVersion) {
		SharedPreferencesUtils.putBoolean(mContext, "appNeutralVersion", mAppNeutralVersion);
	}
	
	/**
	 * Separate flag from appNeutralVersion with its own key, also defaulting to false.
	 */
	public static boolean getAppNeutralVersionCheck() {
		return SharedPreferencesUtils.getBoolean(mContext, "appNeutralVersionCheck", false);
	}

	public static void setAppNeutralVersionCheck(boolean appNeutralVersionCheck) {
		SharedPreferencesUtils.putBoolean(mContext, "appNeutralVersionCheck", appNeutralVersionCheck);
	}

	/**
	 * Evaluated in int arithmetic before widening to long: 3*60*60*1000 = 10,800,000 and doubled
	 * gives 21,600,000 ms, which is six hours and well within int range.
	 */
	public static  final long config_default_overtime = 3*60*60*1000*2;
	public static final int config_default_pagesize = 5;
	public static final int config_default_load_pagesize = 50;
	/**
	 * Mutable statics that start with built-in defaults; the setters below replace them for the
	 * rest of the process only, because nothing here writes them to preferences.
	 */
	public static String config_defaultStunServerURI = "c.example";
	public static String config_defaultManageServerURI = "c.example";
	public static String config_defaultBackupManageServerURI = "cb.example";
	public static String config_defaultWorkServerURI = "203.0.113.10";
	/**
	 * Computed once when the class loads, from the external storage directory. It ends with a
	 * separator, so the paths derived below just append a folder name and their own trailing
	 * separator.
	 */
	public static final String DEFAULT_APP_ROOT_PATH = Environment.getExternalStorageDirectory()+File.separator+"smarthome"+File.separator;
	public static final String DEFAULT_SAVE_IMAGE_PATH =DEFAULT_APP_ROOT_PATH+"message"+File.separator;
	/**
	 * Preference key name, not a path; only the DEFAULT_ constants hold paths.
	 */
	public static final String SAVE_IMAGE_PATH = "save_image_path";
	public static final String DEFAULT_APP_CLOUD_MESAGE_PATH =DEFAULT_APP_ROOT_PATH+"cloudMessage"+File.separator;
	public static final String DEFAULT_WX_QRCODE_PATH =DEFAULT_APP_ROOT_PATH+"WXQrcode"+File.separator;
	public final static String config_app_uri = "application";
	public static final String config_defaultAppURI = "www.example";
	/**
	 * getClientId returns this value as soon as it is non-empty, without touching preferences; no
	 * code in this class assigns it, so it stays "" unless code outside this class assigns it.
	 */
	public static String clientId = "";
	public static final String DEFAULT_CRASH_LOG_PATH =DEFAULT_APP_ROOT_PATH+"crash-log"+File.separator;
	/**
	 * new String() makes a separate object that equals "" but is not the same reference as the
	 * literal, so compare it with equals rather than ==.
	 */
	public static final String empty = new String();
	/**
	 * Suffixes for per-device keys; the remove methods and getters spell the same suffixes as
	 * literals, so changing one text means changing the matching literals too.
	 */
	public static final String config_device_update = "_device_update";
	public static final String config_device_previous_update_time = "_device_previous_update_time";
	public static final String config_server_id = "_server_id";
	public static final String config_server_password = "_server_password";
	public static final String config_server_user_id = "_server_user_id";

	/**
	 * Final instance suffixes assigned once in the constructor and joined to a device id to form
	 * keys. Only a few of them are referenced by name (work mode, video mode, ringing time, client
	 * status); the rest are repeated as literals in the methods, so edits must keep both in step.
	 */
	public final String config_usage_scene;
	public final String config_transmission_mode;
	public final String config_playback_time;
	public final String config_night_sensitivity;
	public final String config_night_brightness;
	public final String config_ringing_time;
	public final String config_door_open_sensitivity;
	public final String config_door_open_alarming;
	public final String config_door_open_alarming_time;
	public final String config_door_open_alarming_sound;
	public final String config_door_open_alarming_repeat_date;
	public final String config_motion_detect_time;
	public final String config_motion_detect_time_value;
	public final String config_motion_detect_time_temp_value;
	public final String config_motion_detect;
	public final String config_motion_detect_setTime;
	public final String config_motion_detect_sound;
	public final String config_motion_detect_repeat_date;
	public final String config_433signal_width;
	public final String config_camera_day_brightness;
	public final String config_camera_day_contrast_ratio;
	public final String config_camera_day_saturation;
	public final String config_camera_day_tone;
	public final String config_camera_day_gamma;
	public final String config_camera_day_gain;
	public final String config_camera_night_brightness;
	public final String config_camera_night_contrast_ratio;
	public final String config_camera_night_saturation;
	public final String config_camera_night_tone;
	public final String config_camera_night_gamma;
	public final String config_camera_night_gain;
	public final String config_is_master_client;
	public final String config_client_status;

	/**
	 * Only fills in the suffix fields; no preferences are touched. The two gain suffixes are
	 * spelled "_canera", and the camera gain getters, setters and removeAdvanceSetting use that
	 * same spelling, so all of them must change together or stored gains become unreachable.
	 */
	public AppConfig() {
		config_video_mode = "_video_mode";
		config_usage_scene = "_usage_scene";
		config_transmission_mode = "_transmission_mode";
		config_work_mode = "_work_mode";
		config_playback_time = "_playback_time";
		config_night_sensitivity = "_night_sensitivity";
		config_night_brightness = "_night_brightness";
		config_ringing_time = "_ringing_time";
		config_door_open_sensitivity = "_door_open_sensitivity";
		config_door_open_alarming = "_door_open_alarming";
		config_door_open_alarming_time = "_door_open_alarming_time";
		config_door_open_alarming_sound = "_door_open_alarming_sound";
		config_door_open_alarming_repeat_date = "_door_open_alarming_repeat_date";
		config_motion_detect_time = "_motion_detect_time";
		config_motion_detect_time_value = "_motion_detect_time_value";
		config_motion_detect_time_temp_value = "_motion_detect_time_temp_value";
		config_motion_detect = "_motion_detect";
		config_motion_detect_setTime = "_motion_detect_setTime";
		config_motion_detect_sound = "_motion_detect_sound";
		config_motion_detect_repeat_date = "_motion_detect_repeat_date";
		config_433signal_width = "_433signal_width";
		config_camera_day_brightness = "_camera_day_brightness";
		config_camera_day_contrast_ratio = "_camera_day_contrast_ratio";
		config_camera_day_saturation = "_camera_day_saturation";
		config_camera_day_tone = "_camera_day_tone";
		config_camera_day_gamma = "_camera_day_gamma";
		config_camera_day_gain = "_canera_day_gain";
		config_camera_night_brightness = "_camera_night_brightness";
		config_camera_night_contrast_ratio = "_camera_night_contrast_ratio";
		config_camera_night_saturation = "_camera_night_saturation";
		config_camera_night_tone = "_camera_night_tone";
		config_camera_night_gamma = "_camera_night_gamma";
		config_camera_night_gain = "_canera_night_gain";
		config_is_master_client = "_is_master_client";
		config_client_status = "_client_status";
	}

	/**
	 * Fixed at 1883, the standard unencrypted MQTT port; both getClientHandle overloads splice it
	 * into the handle string.
	 */
	public static int getServerPort() {
		return 1883;
	}
	/**
	 * 开发人员版本，开发人员可以设置成true
	 */
	public static boolean debugMode = false;
	
	public static boolean isDebugMode() {
		return debugMode;
	}
	public static void setDebugMode(boolean dm) {
		debugMode = dm ;
	}
	/**
	 * 获取工作服务器
	 * @return
	 */
	public static String getConfig_defaultWorkServerURI() {
		return config_defaultWorkServerURI;
	}
	/**
	 * 设置工作服务器
	 * @param config_defaultWorkServerURI
	 */
	public static void setConfig_defaultWorkServerURI(
			String config_defaultWorkServerURI) {
		// Replaces the process-wide value for every later caller; it is not saved, so a restart
		// brings back the built-in default.
		AppConfig.config_defaultWorkServerURI = config_defaultWorkServerURI;
	}
	/**
	 *获取stun服务器
	 * @return
	 */
	public static String getConfig_defaultStunServerURI() {
		return config_defaultStunServerURI;
	}
	/**
	 * 设置stun服务器
	 * @param config_defaultStunServerURI
	 */
	public static void setConfig_defaultStunServerURI(
			String config_defaultStunServerURI) {
		// Same process-only behaviour as the other server setters: the change is lost on restart.
		AppConfig.config_defaultStunServerURI = config_defaultStunServerURI;
	}
	/**
	 * 获取管理服务器
	 * @return
	 */
	public static String getConfig_defaultManageServerURI() {
		return config_defaultManageServerURI;
	}
	/**
	 * 设置管理服务器
	 * @param config_defaultManageServerURI
	 */
	public static void setConfig_defaultManageServerURI(
			String config_defaultManageServerURI) {
		// getManageServerURI falls back to this value whenever no manage_server entry is stored,
		// so setting it here changes that fallback for the whole process.
		AppConfig.config_defaultManageServerURI = config_defaultManageServerURI;
	}
	/**
	 * 获取备份管理服务器
	 * @return
	 */
	public static String getConfig_defaultBackupManageServerURI() {
		return config_defaultBackupManageServerURI;
	}
	/**
	 * 设置备份管理服务器
	 * @param config_defaultBackupManageServerURI
	 */
	public static void setConfig_defaultBackupManageServerURI(
			String config_defaultBackupManageServerURI) {
		// Process-only replacement of the backup server value; nothing in this class persists it.
		AppConfig.config_defaultBackupManageServerURI = config_defaultBackupManageServerURI;
	}
	
	/**
	 * Assigned only in getAppConfig, and only when the instance is first created. Every static and
	 * instance accessor passes it to the preference helpers, so it must be set before any of them
	 * runs.
	 */
	public static Context mContext;

	/**
	 * Global string lookup with null as its default, so a missing key comes back as null; the
	 * callers below test the result with StringUtils.isEmpty before using it.
	 */
	public static  String get(String key) {
		return SharedPreferencesUtils.getString(mContext, key, null);
	}
	/**
	 * Returns the default shared preferences of whatever Context is passed, independent of
	 * mContext.
	 */
	public static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	/**
	 * Double-checked locking: the unsynchronized null test skips the lock after the first call,
	 * and the second test inside the lock stops two racing threads from each creating an instance.
	 * The Context is captured only on that first creation, so a Context passed on any later call
	 * is ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			synchronized (AppConfig.class) {
				if (appConfig == null) {
					appConfig = new AppConfig();
					mContext = context;
				}
			}
		}
		return appConfig;
	}

	/**
	 * Show-once flag: the stored value defaults to true, and reading true immediately stores
	 * false. The first call returns true and later calls return false, until setShowAddGuide(true)
	 * arms it again.
	 */
	public  boolean whetherShowAddGuide() {
		boolean showGuide = SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.SHOW_ADD_GUIDE.name(), true);
		if (showGuide) {
			SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_ADD_GUIDE.name(), false);
		}
		return showGuide;
	}
	
	/**
	 * Same show-once pattern as the add guide, on its own key, so each guide is reported once
	 * independently.
	 */
	public  boolean whetherShowDeviceGuide() {
		boolean showGuide = SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.SHOW_DEVICE_GUIDE.name(), true);
		if (showGuide) {
			SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_DEVICE_GUIDE.name(), false);
		}
		return showGuide;
	}
	/**
	 * Same show-once pattern on the config guide key; only a true result is written back as false,
	 * so a stored false is never rewritten.
	 */
	public  boolean whetherShowConfigGuide() {
		boolean showGuide = SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.SHOW_CONFIG_GUIDE.name(), true);
		if(showGuide){
			SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_CONFIG_GUIDE.name(), false);
		}
		return showGuide;
	}
	/**
	 * Setting true re-arms the matching whether method for exactly one more true result; setting
	 * false suppresses it.
	 */
	public  void setShowAddGuide(boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_ADD_GUIDE.name(), flag);
	}
	public  void setShowDeviceGuide(boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_DEVICE_GUIDE.name(), flag);
	}
	public  void setShowConfigGuide(boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.SHOW_CONFIG_GUIDE.name(), flag);
	}
	/**
	 * Only ever stores false; after this call whetherDeleteAllDevice returns false until something
	 * removes the key, which brings back its default of true.
	 */
	public  void setNotDeleteAllDevice() {
		SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.DELETE_ALL_DEVICE.name(), false);
	}
	/**
	 * Defaults to true when the key has never been written, so a fresh install reports true until
	 * setNotDeleteAllDevice runs.
	 */
	public  boolean whetherDeleteAllDevice() {
		boolean deleteAll = SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.DELETE_ALL_DEVICE.name(), true);
		return deleteAll;
	}
	/**
	 * 0 means no install time has been recorded yet; the caller is expected to store one through
	 * setAPPInstallTime.
	 */
	public long getAPPInstallTime() {
		long  installTime = SharedPreferencesUtils.getLong(mContext, "app_install_time", 0L);
		return installTime;
	}
	public void setAPPInstallTime(long time) {
		SharedPreferencesUtils.putLong(mContext, "app_install_time", time);
	}
	
	/**
	 * On the first call no picpath is stored, so the default message folder is created and saved
	 * through setPicPath. If that throws, the trace is printed and the default path is still
	 * returned without being saved, so the next call tries to create the folder again.
	 */
	public String getPicPath() {
		String mPicPath = get(config_picPath);
		if(StringUtils.isEmpty(mPicPath)){//第一次的时候创建
			mPicPath = DEFAULT_SAVE_IMAGE_PATH;
			try {
				setPicPath(mPicPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mPicPath;
	}
	/**
	 * The path is saved only after the folder checks succeed, so a failed mkdirs or .nomedia
	 * creation throws FileNotFoundException and leaves the previous stored path unchanged.
	 */
	public void setPicPath(String path) throws IOException {
		File folder = new File(path);
		// A new folder must get both mkdirs and a .nomedia file (the Android marker that keeps the
		// media scanner from indexing the folder); failure at either step aborts before the path
		// is stored.
		if (!folder.exists()) {
		    if (!folder.mkdirs())
		        throw new FileNotFoundException("Cannot create folder: " + folder.getAbsolutePath());
		    File nomedia = new File(folder, ".nomedia");
		    if (!nomedia.createNewFile())
		        throw new FileNotFoundException("Cannot create file .nomedia");		     
		} else {
		    // For an existing folder the .nomedia file is only created if absent; createNewFile
		    // returns false when it already exists and that result is ignored here, though an
		    // IOException from it still propagates.
		    File nomedia = new File(folder, ".nomedia");
		    nomedia.createNewFile();
		}
		set(config_picPath, path);
	}
	/**
	 * Returns the stored timeout text, or the caller's argument when nothing is stored; the
	 * fallback is not written back, so each caller may supply a different default.
	 */
	public String getDefaultAlarmTimeout(String defaultTimeout) {
		String mdefaultTimeout = get(DEFAULT_ALARM_TIMEOUT);
		if(StringUtils.isEmpty(mdefaultTimeout)){
			mdefaultTimeout = defaultTimeout;
		}
		return  mdefaultTimeout;
	}
	/**
	 * Stored manage_server value if present, otherwise the current static default, which
	 * setConfig_defaultManageServerURI may have changed; nothing is written back.
	 */
	public String getManageServerURI() {
		String manageServerURI = get(config_manage_server);
		if(StringUtils.isEmpty(manageServerURI)){
			manageServerURI = config_defaultManageServerURI;
		}
		return  manageServerURI;
	}

	/**
	 * Same read-or-fallback as the manage server, using the application key and the constant app
	 * URI default.
	 */
	public String getAppUri(){
		String server = get(config_app_uri);
		if (StringUtils.isEmpty(server)) {
			server = config_defaultAppURI;
		}
		return server;
	}
	/**
	 * A non-empty static clientId wins. Otherwise the saved id is used, and on first launch a new
	 * id is built, saved under CONF_APP_UNIQUEID and returned. The new id is not copied into
	 * clientId, so each call without it reads preferences again.
	 */
	public static  String getClientId() {
		if(!"".equals(clientId))
			return clientId;
		String uuidstring = get(CONF_APP_UNIQUEID);
		// 首次启动app时存储
		if (StringUtils.isEmpty(uuidstring)) {
			// The telephony and Build values are each prefixed with "" so a null becomes the text
			// "null" instead of throwing while the strings are built.
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial;
			String madelName;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + Build.SERIAL;
			madelName = Build.MODEL+"";
			// The two hash codes become the most and least significant halves of the UUID, so the
			// same device id and serial always give the same UUID text.
			UUID deviceUuid = new UUID(tmDevice.hashCode(), tmSerial.hashCode());
			int leg = madelName.length();
			// Pads the model to exactly ten characters with underscores. A six-character model "M
			// 1234" gets four underscores and becomes "M 1234____"; a ten-character model gets
			// substring(0,0), so nothing is added.
			if (leg <= 10) {
				int j = 10-leg;
				madelName += "__________".substring(0,j);
			}

			// Truncates models longer than ten characters, so this segment is always exactly ten
			// characters wide and the UUID starts at a fixed offset.
			if(madelName.length() > 10){
				madelName = madelName.substring(0,10);
			}
			// The layout is "01", then the ten-character model, then the 36-character UUID text,
			// 48 characters in all. Spaces are then replaced, so "M 1234____" turns into
			// "M_1234____" inside the id.
			uuidstring =   "01"+madelName+deviceUuid.toString();
			uuidstring = uuidstring.replace(space, "_");
			set(CONF_APP_UNIQUEID, uuidstring);
		}
		 String uuid = uuidstring;
		 return uuid;
	}

	public static String getClientHandle(String servername) {
		return "tcp://" + servername + ":" + getServerPort() + getClientId();
	}
	/**
	 * Uses the device's work server as the host; a null Deviceinfo throws before any string is
	 * built.
	 */
	public static String getClientHandle(Deviceinfo dfinfo) {
		return "tcp://" + dfinfo.getWorkServer() + ":" + getServerPort() + getClientId();
	}
	/**
	 * Global string write through mContext; the per-device setters pass it a key already joined
	 * from device id and suffix.
	 */
	public static void set(String key, String value) {
		SharedPreferencesUtils.putString(mContext, key, value);
	}
	// connections ///////////////////////////
	public  boolean getCleanSession() {
		// On an empty key, writes "true" or "false" to match config_cleanSession_default and
		// returns that default. Once a value is stored, only the exact text "true" gives true, and
		// any other text reads as false.
		String cleanSession = get(AppConfig.config_cleanSession);
		if (StringUtils.isEmpty(cleanSession)) {
			if (config_cleanSession_default) {
				cleanSession = "true";
			} else {
				cleanSession = "false";
			}
            set(AppConfig.config_cleanSession, cleanSession);
			return config_cleanSession_default;
		}
		return cleanSession.equals("true");
	}
	/**
	 * Writes "true" for true and a different text otherwise; getCleanSession returns true only for
	 * the exact text "true".
	 */
	public  void setCleanSession(boolean cleanSession) {
		String value = "fasle";
		if(cleanSession){
			value = "true";
		}
		set(AppConfig.config_cleanSession, value);
	}	
	
    /**
     * The list is stored as the key set of a JSON object, and the keys are returned in the order
     * the JsonObject iterator gives them. When nothing is stored the result is the single entry
     * "default". Text that fails to parse prints a trace and yields an empty list.
     */
    public List<String> getDoorViewWaitingPicturePaths() {
    	String paths = SharedPreferencesUtils.getString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_PATH.name(), null);
    	if (paths != null) {
    		List<String> pathList = new ArrayList<String>();
			JsonObject mpaths = null;
			try {
				mpaths = new JsonObject(paths);
				Iterator<String> it = mpaths.keys();
				while (it.hasNext()) {
					pathList.add(it.next());
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
    		return pathList;
    	} else {
    		List<String> pathList = new ArrayList<String>();
    		pathList.add("default");
    		return pathList;
    	}
	}
    /**
     * Each path becomes a key with its list index as the value; null is passed straight to the
     * string write instead of an encoded object.
     */
    public void setDoorViewWaitingPicturePaths(List<String> paths) {
    	if (paths != null) {
    		JsonObject mpaths = new JsonObject();
			for (int i = 0; i < paths.size(); i++) {
				try {
					// A failing put only prints a trace and the loop continues, so the remaining
					// paths are still saved.
					mpaths.put(paths.get(i), i);
				} catch (JsonException e) {
					e.printStackTrace();
				}
			}
			SharedPreferencesUtils.putString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_PATH.name(),  mpaths.toString());
    	} else {
    		SharedPreferencesUtils.putString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_PATH.name(),  null);
    	}
	}
    /**
     * Defaults: selection 0, animation time 1, interval 1, animation 0, full-screen scaling true,
     * each used until the matching setter writes a value.
     */
    public int getDoorViewWaitingPictureSelect() {
    	return SharedPreferencesUtils.getInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_SELECT.name(), 0);
	}
    public void setDoorViewWaitingPictureSelect(int select) {
		SharedPreferencesUtils.putInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_SELECT.name(), select);
	}
    public int getDoorViewWaitingPictureAnimationTime() {
    	return SharedPreferencesUtils.getInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION_TIME.name(), 1);
	}
    public void setDoorViewWaitingPictureAnimationTime(int time) {
    	SharedPreferencesUtils.putInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION_TIME.name(), time);
	}
    public int getDoorViewWaitingPictureAnimationIntervalTime() {
    	return SharedPreferencesUtils.getInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION_INTERVAL_TIME.name(), 1);
	}
    public void setDoorViewWaitingPictureAnimationIntervalTime(int time) {
    	SharedPreferencesUtils.putInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION_INTERVAL_TIME.name(), time);
	}
    public int getDoorViewWaitingPictureAnimation() {
    	return SharedPreferencesUtils.getInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION.name(), 0);
	}
    public void setDoorViewWaitingPictureAnimation(int animation) {
    	SharedPreferencesUtils.putInt(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_ANIMATION.name(), animation);
	}
    public boolean getDoorViewWaitingPictureScaleFullScreen() {
    	return SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_SCALE_FULL_SCREEN.name(), true);
	}
    public void setDoorViewWaitingPictureScaleFullScreen(boolean scale) {
    	SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_SCALE_FULL_SCREEN.name(), scale);
	}
    public String getDoorViewWaitingPictureDirectory() {
    	// Uses the two-argument getString, so the value for a missing directory is whatever
    	// SharedPreferencesUtils returns by default.
    	return SharedPreferencesUtils.getString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_DIRECTORY.name());
	}
    public void setDoorViewWaitingPictureDirectory(String path) {
    	SharedPreferencesUtils.putString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_WAITING_PICTURE_DIRECTORY.name(), path);
	}
    /**
     * The first read stores "1" so later reads find a value. Stored text that is not an integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int getDoorViewWaitingMode() {
		String mode = get(config_doorView_waiting_mode);
		if(StringUtils.isEmpty(mode)){
			mode = "1";
			set(config_doorView_waiting_mode, mode);
		}
		return Integer.parseInt(mode);
	}
	/**
	 * Stores the int as decimal text, since the getter reads it back through the string get and
	 * parseInt.
	 */
	public void setDoorViewWaitingMode(int mode) {
		String smode = mode+"";
		set(config_doorView_waiting_mode, smode);
	}
	/**
	 * Same default of 1 and same write-back as the door view mode, on its own key.
	 */
	public int getMotionViewWaitingMode() {
		String mode = get(config_motionView_waiting_mode);
		if(StringUtils.isEmpty(mode)){
			mode = "1";
			set(config_motionView_waiting_mode, mode);
		}
		return Integer.parseInt(mode);
	}
	public void setMotionViewWaitingMode(int mode) {
		String smode = mode+"";
		set(config_motionView_waiting_mode, smode);
	}
	/**
	 * "_share_device" is one global key, not joined with a device id; removeShareInfo deletes it
	 * whenever any device's share info is cleared.
	 */
	public String getShareDeviceId() {
		return SharedPreferencesUtils.getString(mContext, "_share_device", "");
	}
	public void setShareDeviceId(String deviceid) {
		SharedPreferencesUtils.putString(mContext, "_share_device", deviceid);
	}
	/**
	 * Missing text gives config_shareDevice_default and stored text counts as true only when it is
	 * exactly "true". debugMode then overrides to true without writing anything, so turning debug
	 * off restores the stored answer.
	 */
	public boolean getShareDevice() {
		String stored = get(config_shareDevice);
		boolean mshareDevice = StringUtils.isEmpty(stored) ? config_shareDevice_default : stored.equals("true");
		if(debugMode){
			mshareDevice = true;
		}
		return mshareDevice;
	}
	/**
	 * 设置新的值是否为分享模式。true是分享模式，false说明不是分享模式。
	 * true is share mode. false is will not share mode.
	 * @param shared 新值 
	 */	
	public void setShareDevice(boolean shared) {
		// Stored as text so getShareDevice can tell an unset key, which falls back to the default,
		// from an explicit "false".
		String mshareDevice = "false";
		if (shared) {
			mshareDevice = "true";
		}
		set(config_shareDevice, mshareDevice);
	}
	
	/**
	 * A missing value stores "true" or "false" from config_vibrate_default and returns that
	 * default; afterwards only the stored text "true" gives true.
	 */
	public  boolean getVibrate() {
		String vibrate = get(AppConfig.config_vibrate);
		if (StringUtils.isEmpty(vibrate)) {
			if (AppConfig.config_vibrate_default) {
				vibrate = "true";
			} else {
				vibrate = "false";
			}
			set(AppConfig.config_vibrate, vibrate);
			return AppConfig.config_vibrate_default;
		}
		return vibrate.equals("true");
	}
	/**
	 * Writes the key that getVibrate reads; from then on the runtime default no longer matters.
	 */
	public  void setVibrate(boolean isVibrate) {
		String value = "false";
		if(isVibrate){
			value = "true";
		}
		set(config_vibrate, value);
	}	
	
	/**
	 * Same read-or-initialize pattern as getVibrate, driven by config_alarm_close_default, which
	 * starts out false.
	 */
	public  boolean getAlarmClose() {
		String alarmClose = get(AppConfig.config_alarm_close);
		if (StringUtils.isEmpty(alarmClose)) {
			if (AppConfig.config_alarm_close_default) {
				alarmClose = "true";
			} else {
				alarmClose = "false";
			}
			set(AppConfig.config_alarm_close, alarmClose);
			return AppConfig.config_alarm_close_default;
		}
		return alarmClose.equals("true");
	}
	public  void setAlarmClose(boolean isAlarm) {
		String value = "false";
		if(isAlarm){
			value = "true";
		}
		set(config_alarm_close, value);
	}	
	
	/**
	 * nenabled starts true and becomes false only when the default is false or the stored text is
	 * not "true". On a first read the chosen default is written back, which is true unless
	 * config_del_with_pic_default has been changed.
	 */
	public boolean getDelMessageWithPic() {
		String notificationenabled = get(AppConfig.config_del_with_pic);
		boolean nenabled = true;
		if (StringUtils.isEmpty(notificationenabled)) {
			if (config_del_with_pic_default) {
				notificationenabled = "true";
			} else {
				notificationenabled = "false";
				nenabled = false;
			}
			set(AppConfig.config_del_with_pic, notificationenabled);
		} else {
			nenabled = notificationenabled.equals("true");
		}
		return nenabled;
	}

	public void setDelMessageWithPic(boolean enabled) {
		String value = "false";
		if (enabled) {
			value = "true";
		}
		set(AppConfig.config_del_with_pic, value);
	}
	/**
	 * Removes any number of keys exactly as given; callers join device ids and suffixes themselves
	 * before passing them in.
	 */
	public void remove(String... deviceid) {
		SharedPreferencesUtils.remove(mContext, deviceid);
	}
	/**
	 * 是否连接主服务器
	 * 
	 * @param deviceid
	 * @return
	 */
	public int getWorkMode(String deviceid) {
		
		// Defaults to 1 and stores that default on first read under the device id joined with
		// config_work_mode; non-numeric stored text makes parseInt throw.
		String mode = StringHelper.getString(deviceid, config_work_mode);
		if(StringUtils.isEmpty(mode)){
			mode = "1";
			set(StringHelper.concat(deviceid, config_work_mode), mode);
		}
		return Integer.parseInt(mode);
	}
	/**
	 * 是否连接主服务器
	 * 
	 * @param deviceid
	 * @param mode
	 */
	public void setWorkMode(String deviceid,int mode) {
		// Writes under the same joined key the getter reads, and removeAdvanceSetting clears it.
		String smode = mode+"";
		set(StringHelper.concat(deviceid, config_work_mode), smode);
	}
	/**
	 * 视频调节
	 * 
	 * @param deviceid
	 * @return
	 */
	public int getVideoMode(String deviceid) {
		
		// Same pattern as getWorkMode with the video mode suffix, defaulting to 1.
		String mode = StringHelper.getString(deviceid, config_video_mode);
		if(StringUtils.isEmpty(mode)){
			mode = "1";
			set(StringHelper.concat(deviceid, config_video_mode), mode);
		}
		return Integer.parseInt(mode);
	}
	/**
	 * 视频调节
	 * 
	 * @param deviceid
	 * @param mode
	 */
	public void setVideoMode(String deviceid,int mode) {
		String smode = mode+"";
		set(StringHelper.concat(deviceid, config_video_mode), smode);
	}
	/** 消息推送记录数<deviceid,消息数> */
	public int getAllMsgNum(String deviceid) {
		// Per-device counter with a default of 0 that is not written back; clearDeviceStatistics
		// overwrites it together with the other counters.
		return  StringHelper.getInt(deviceid, "_all_msg_num", mContext, 0);
	}
	public void setAllMsgNum(String deviceid,int msgnum) {
		StringHelper.putInt(deviceid, "_all_msg_num", mContext, msgnum);
	}
	/** 开门消息推送记录数<deviceid,消息数> */
	public int getOpenMsgNum(String deviceid) {
		return  StringHelper.getInt(deviceid, "_open_msg_num", mContext, 0);
	}
	public void setOpenMsgNum(String deviceid,int openmsgnum) {
		StringHelper.putInt(deviceid, "_open_msg_num", mContext, openmsgnum);
	}
	
	/** 访客消息推送记录数<deviceid,消息数> */
	public int getVisitorMsgNum(String deviceid) {
		return  StringHelper.getInt(deviceid, "_visitor_msg_num", mContext, 0);
	}
	public void setVisitorMsgNum(String deviceid,int visitormsgnum) {
		StringHelper.putInt(deviceid, "_visitor_msg_num", mContext, visitormsgnum);
	}
	/** 监视消息推送记录数<deviceid,消息数> */
	public int getMonitorMsgNum(String deviceid) {
		return  StringHelper.getInt(deviceid, "_monitor_msg_num", mContext, 0);
	}
	public void setMonitorMsgNum(String deviceid,int msgnum) {
		StringHelper.putInt(deviceid, "_monitor_msg_num", mContext, msgnum);
	}
	/** 门开关灵敏度 <deviceid,默认1>*/
	public int getDoorOpenSensitivity(String deviceid) {
		// The first read stores "1" under the joined key; removeDoorOpenSettings clears that key,
		// so the next read starts again from 1.
		String value = StringHelper.getString(deviceid, "_door_open_sensitivity");
		if (StringUtils.isEmpty(value)) {
			value = "1";
			set(StringHelper.concat(deviceid, "_door_open_sensitivity"), value);
		}
		return Integer.parseInt(value);
	}
	public void setDoorOpenSensitivity(String deviceid,int value) {
		String svalue = value+"";
		set(StringHelper.concat(deviceid, "_door_open_sensitivity"), svalue);
	}
	/** 门开关是否报警 <deviceid,默认false>*/
	public boolean getDoorOpenAlarming(String deviceid) {
		// An empty key stores "false" and returns false; otherwise the result is true only for the
		// exact text "true".
		String value = StringHelper.getString(deviceid, "_door_open_alarming");
		if (StringUtils.isEmpty(value)) {
			value = "false";
			set(StringHelper.concat(deviceid, "_door_open_alarming"), value);
		}else{
			return value.equals("true");
		}
		return false;
	}
	public void setDoorOpenAlarming(String deviceid,boolean flag) {
		String svalue = "false";
		if(flag){
			svalue = "true";
		}
		set(StringHelper.concat(deviceid, "_door_open_alarming"), svalue);
	}
	/** 门开关报警是否临时关闭 <deviceid,默认false>*/
	public boolean getDoorOpenAlarmingClosedTemporary(String deviceid) {
		// The suffix here has no leading underscore, so the key is the device id joined directly
		// to "doorOpenAlarmingClosedTemporary"; removeDoorOpenSettings does not list this key.
		String value = StringHelper.getString(deviceid, config_doorOpen_close_tempopary);
		if (StringUtils.isEmpty(value)) {
			value = "false";
			set(StringHelper.concat(deviceid, config_doorOpen_close_tempopary), value);
		}else{
			if(value.equals("true")){
				return true;
			}
		}
		return false;
	}
	/**
	 * isClose+"" writes "true" or "false", the exact texts the getter compares against.
	 */
	public void setDoorOpenAlarmingClosedTemporary(String deviceid,boolean isClose) {
		set(StringHelper.concat(deviceid, config_doorOpen_close_tempopary), isClose+"");
	}
	/** 门开关报警的重复日期 <deviceid,默认127>*/
	public byte getDoorOpenAlarmingRepteatDate(String deviceid) {
		// Stored text is parsed as int and narrowed to byte, so values above 127 wrap: a stored
		// 200 reads back as -56. On first read the default 127 is stored and returned.
		String value = StringHelper.getString(deviceid, "_door_open_alarming_repeat_date");
		if (StringUtils.isEmpty(value)) {
			value = 127+"";// 默认为周一至周日都循环
			set(StringHelper.concat(deviceid, "_door_open_alarming_repeat_date"), value);
		}else{
			return (byte)Integer.parseInt(value);
		}
		return 127;
	}
	/**
	 * A byte in string form, so a negative byte is saved with its minus sign and parses back to
	 * the same value.
	 */
	public void setDoorOpenAlarmingRepteatDate(String deviceid,byte value) {
		String svalue = value+"";
		set(StringHelper.concat(deviceid, "_door_open_alarming_repeat_date"), svalue);
	}
	/** 门开关报警的时间段 <deviceid,默认"09:00:18:00">*/
	public String getDoorOpenAlarmingTime(String deviceid) {
		// The default "09:00:18:00" is written back on first read; the text is stored as given and
		// never parsed or checked here.
		String value = StringHelper.getString(deviceid, "_door_open_alarming_time");
		if (StringUtils.isEmpty(value)) {
			value = "09:00:18:00";
			set(StringHelper.concat(deviceid, "_door_open_alarming_time"), value);
		}
		return value;
	}
	public void setDoorOpenAlarmingTime(String deviceid,String value) {
		set(StringHelper.concat(deviceid, "_door_open_alarming_time"), value);
	}
	/** 门开关报警时是否响铃 <deviceid,默认false>*/
	public boolean getDoorOpenAlarmingSound(String deviceid) {
		// Returns false and stores "false" the first time, then true only for the exact text
		// "true".
		String value = StringHelper.getString(deviceid, "_door_open_alarming_sound");
		if (StringUtils.isEmpty(value)) {
			value = "false";
			set(StringHelper.concat(deviceid, "_door_open_alarming_sound"), value);
		}else{
			return value.equals("true");
		}
		return false;
	}
	public void setDoorOpenAlarmingSound(String deviceid,boolean flag) {
		String svalue = "false";
		if(flag){
			svalue = "true";
		}
		set(StringHelper.concat(deviceid,"_door_open_alarming_sound"), svalue);
	}
	/** P2P媒体数据发送消息数 */
	public int getP2pMsgNum(String deviceid) {
		// Default 0 each; these counters, like the MQTT ones, are overwritten together by
		// clearDeviceStatistics.
		return StringHelper.getInt(deviceid, "_p2p_msg_num", mContext, 0);
	}
	/** P2P媒体数据发送消息数 */
	public void setP2pMsgNum(String deviceid,int msgNum) {
		StringHelper.putInt(deviceid, "_p2p_msg_num", mContext, msgNum);
	}
	/** P2P媒体数据发送的数据量 */
	public int getP2pDataSize(String deviceid) {
		return StringHelper.getInt(deviceid, "_p2p_data_size", mContext, 0);
	}
	/** P2P媒体数据发送的数据量 */
	public void setP2pDataSize(String deviceid,int p2pDataSize) {
		StringHelper.putInt(deviceid, "_p2p_data_size", mContext, p2pDataSize);
	}
	/**
	 * Motion and MQTT counters follow the same get-with-default-0 and put pattern through
	 * StringHelper.
	 */
	public int getMotionMsgNum(String deviceid) {
		return StringHelper.getInt(deviceid, "_motion_msg_num", mContext, 0);
	}
	/** 移动侦测消息数 */
	public void setMotionMsgNum(String deviceid,int motionMsgNum) {
		StringHelper.putInt(deviceid, "_motion_msg_num", mContext, motionMsgNum);
	}
	public int getMqttMsgNum(String deviceid) {
		return StringHelper.getInt(deviceid, "_mqtt_msg_num", mContext, 0);
	}
	/** mqtt消息数 */
	public void setMqttMsgNum(String deviceid,int mqttMsgNum) {
		StringHelper.putInt(deviceid, "_mqtt_msg_num", mContext, mqttMsgNum);
	}
	public int getMqttDataSize(String deviceid) {
		return StringHelper.getInt(deviceid, "_mqtt_data_size", mContext, 0);
	}
	public void setMqttDataSize(String deviceid,int mqttDataSize) {
		StringHelper.putInt(deviceid, "_mqtt_data_size", mContext, mqttDataSize);
	}
	/** 云存储的状态 <deviceid,0:没有>*/
	public int getCloudStorageState(String deviceid) {
		// Default 0 when nothing is stored; removeShareInfo also deletes this key even though it
		// is not a share field.
		return StringHelper.getInt(deviceid, "_cloud_storage_state", mContext, 0);
	}
	/** 云存储的状态 <deviceid,0:没有>*/
	public void setCloudStorageState(String deviceid,int cloudStorageState) {
		StringHelper.putInt(deviceid, "_cloud_storage_state", mContext, cloudStorageState);
	}
	/** 门锁是否打开 */
	public boolean getOpenLockState(String deviceid) {
		// Key is the device id joined to "_open_lock" by plain concatenation; false until set.
		return SharedPreferencesUtils.getBoolean(mContext, deviceid+"_open_lock", false);
	}
	public void setOpenLockState(String deviceid,boolean isopen) {
		SharedPreferencesUtils.putBoolean(mContext, deviceid+"_open_lock", isopen);
	}
	/** 可视对讲是否打开 */
	public boolean getTalkBackState(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, deviceid+"_talk_back", false);
	}
	public void setTalkBackState(String deviceid,boolean isopen) {
		SharedPreferencesUtils.putBoolean(mContext, deviceid+"_talk_back", isopen);
	}
	/** 设备是否存在开锁功能 */
	public String getOpenLockAvaliable(String deviceid) {
		// Defaults to "F" when nothing is stored; setOpenLockAvaliable checks for the text "1".
		return SharedPreferencesUtils.getString(mContext, deviceid+"_open_lock_avaliable", "F");//默认为F
	}
	public void setOpenLockAvaliable(String deviceid,String avaliable) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_open_lock_avaliable", avaliable);
		// Storing "1" also switches the lock state on; any other value is stored but leaves the
		// lock state as it was.
		if(avaliable.equals("1")){
			setOpenLockState(deviceid, true);
		}
	}
	/** 设备是否存在门开关功能 */
	public String getDoorOpenAvaliable(String deviceid) {
		// Same "F" default as the other availability flags; unlike them, storing a value here
		// changes no other state.
		return SharedPreferencesUtils.getString(mContext, deviceid+"_door_open_avaliable", "F");//默认为F
	}
	public void setDoorOpenAvaliable(String deviceid,String avaliable) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_door_open_avaliable", avaliable);
	}
	/** 设备是否存在可视对讲功能 */
	public String getTalkBackAvaliable(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, deviceid+"_talk_back_avaliable", "F");//默认为F
	}
	public void setTalkBackAvaliable(String deviceid,String avaliable) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_talk_back_avaliable", avaliable);
		// As with the lock, "1" also turns the talk-back state on, and other values leave it
		// untouched.
		if(avaliable.equals("1")){
			setTalkBackState(deviceid, true);
		}
	}
	/**
	 * An empty key is initialized to "" and the method returns null, so callers see either a
	 * non-empty time or null, never an empty string.
	 */
	public String getDevicePreviousUpdateTime(String deviceid) {
		String value = StringHelper.getString(deviceid, "_device_previous_update_time");
		if (StringUtils.isEmpty(value)) {
			value = "";
			set(StringHelper.concat(deviceid, "_device_previous_update_time"), value);
		}else{
			return value;
		}
		return null;
	}
	public void setDevicePreviousUpdateTime(String deviceid,String time) {
		set(StringHelper.concat(deviceid, "_device_previous_update_time"), time);
	}
	/**
	 * Same contract as getDevicePreviousUpdateTime: non-empty stored text or null.
	 */
	public String getDeviceUpdateParams(String deviceid) {
		String value = StringHelper.getString(deviceid,  "_device_update");
		if (StringUtils.isEmpty(value)) {
			value = "";
			set(StringHelper.concat(deviceid, "_device_update"), value);
		}else{
			return value;
		}
		return null;
	}
	public void setDeviceUpdateParams(String deviceid,String updateParams) {
		set(StringHelper.concat(deviceid, "_device_update"), updateParams);
	}
	/**
	 * The int is turned into text through StringHelper.concatInt before it is stored, and
	 * getClientStatus parses it back with parseInt.
	 */
	public void setClientStatus(String deviceid,int status) {
		String key = StringHelper.concat(deviceid, config_client_status);
		set(key, StringHelper.concatInt("", status));
	}
	/** P2P的状态 <deviceid,-1:未开始>*/
	public int getClientStatus(String deviceid) {
		// Missing status stores "-1" and returns -1; stored text that is not numeric makes
		// parseInt throw.
		String status = StringHelper.getString(deviceid, config_client_status);
		if (StringUtils.isEmpty(status)) {
			status = "-1";
			String key = StringHelper.concat(deviceid, config_client_status);
			set(key, status);
			return -1;
		}else{
			return Integer.parseInt(status);
		}
	}
	/**
	 * Removes only the client status key, so the next getClientStatus recreates it as -1.
	 */
	public void removeClientStatus(String deviceid) {
		String key = StringHelper.concat(deviceid, config_client_status);
		SharedPreferencesUtils.remove(mContext, key);
	}
	/**
	 * Removes four motion-detect keys built with StringHelper.concat; the motion time value,
	 * temporary value and sound keys are not in this list.
	 */
	public void removeMotionDetectSettings(String deviceid) {
		String key = StringHelper.concat(deviceid, "_motion_detect_time");
		String key2 = StringHelper.concat(deviceid, "_motion_detect");
		String key3 = StringHelper.concat(deviceid, "_motion_detect_repeat_date");
		String key4 = StringHelper.concat(deviceid, "_motion_detect_setTime");
		removeSharedPreferencesValue(key,key2,key3,key4);
	}
	/**
	 * Clears the three server credential keys, so the next getServerUserId and getServerPassword
	 * return "" and getServerId returns 0.
	 */
	public void removeServerInfo(String deviceid) {
		String key1 = StringHelper.concat(deviceid, "_server_user_id");
		String key2 = StringHelper.concat(deviceid, "_server_password");
		String key3 = StringHelper.concat(deviceid, "_server_id");		
		remove(key1,key2,key3);
	}
	/**
	 * Key3 is the global "_share_device" entry with no device id, so clearing one device's share
	 * info also clears the share device id for the whole app.
	 */
	public void removeShareInfo(String deviceid) {
		String key1 = StringHelper.concat(deviceid, "_get_share_content");
		String key2 = StringHelper.concat(deviceid, "_share_number");
		String key3 = "_share_device";
		String key4 = StringHelper.concat(deviceid, "_share_note");
		String key5 = StringHelper.concat(deviceid, "_share_title");
		String key6 = StringHelper.concat(deviceid, "_share_description");
		String key7 = StringHelper.concat(deviceid, "_share_click_count");		
		String key8 = StringHelper.concat(deviceid, "_cloud_storage_state");
		remove(key1,key2,key3,key4,key5,key6,key7,key8);
	}
	/**
	 * Same key removal as remove, under a second name; both hand the keys to
	 * SharedPreferencesUtils unchanged.
	 */
	public void removeSharedPreferencesValue(String... key) {
		SharedPreferencesUtils.remove(mContext, key);
	}
	/**
	 * Removes five keys joined from the device id and suffixes, so their getters return to their
	 * defaults (sensitivity 1, alarming false, repeat date 127, time "09:00:18:00", sound false).
	 */
	public void removeDoorOpenSettings(String deviceid) {
		String key = StringHelper.concat(deviceid, "_door_open_sensitivity");
		String key2 = StringHelper.concat(deviceid, "_door_open_alarming");
		String key3 = StringHelper.concat(deviceid, "_door_open_alarming_repeat_date");
		String key4 = StringHelper.concat(deviceid, "_door_open_alarming_time");		
		String key5 = StringHelper.concat(deviceid, "_door_open_alarming_sound");
		remove(key,key2,key3,key4,key5);
	}
	/**
	 * Uses config_work_mode for the work mode and literals for the rest, including the "_canera"
	 * gain spelling and battery type. The last key, "_device_help_state", is global, so resetting
	 * any one device also resets the help flag.
	 */
	public void removeAdvanceSetting(String deviceid) {
		remove(StringHelper.concat(deviceid, config_work_mode), StringHelper.concat(deviceid, "_night_sensitivity"), StringHelper.concat(deviceid, "_transmission_mode"), StringHelper.concat(deviceid, "_video_mode"),StringHelper.concat(deviceid, "_playback_time"),StringHelper.concat(deviceid, "_ringing_time"),
				StringHelper.concat(deviceid, "_night_brightness"),StringHelper.concat(deviceid, "_433signal_width"),StringHelper.concat(deviceid, "_camera_day_brightness"),StringHelper.concat(deviceid, "_camera_day_contrast_ratio"),StringHelper.concat(deviceid, "_camera_day_saturation"),StringHelper.concat(deviceid, "_camera_day_tone"),StringHelper.concat(deviceid, "_camera_day_gamma"),StringHelper.concat(deviceid, "_canera_day_gain"),StringHelper.concat(deviceid, "_camera_night_brightness"),
				StringHelper.concat(deviceid, "_camera_night_contrast_ratio"),StringHelper.concat(deviceid, "_camera_night_saturation"),StringHelper.concat(deviceid, "_camera_night_tone"),StringHelper.concat(deviceid, "_camera_night_gamma"),StringHelper.concat(deviceid, "_canera_night_gain"),StringHelper.concat(deviceid, "_battery_type"),"_device_help_state");
	}
	//清空sharepreferences里和该deviceid相关的一些记录
	public void initDeviceSettings(String deviceid) {
		// Each step deletes an independent set of keys, and none of them reads a value, so the
		// order of the steps does not change the result. Global keys removed on the way (share
		// device id, device help state) are lost for every device.
		removeAdvanceSetting(deviceid);
		removeDoorOpenSettings(deviceid);
		removeClientStatus(deviceid);
		String key3 = StringHelper.concat(deviceid,  "_device_update");
		remove(key3);
		String key4 = StringHelper.concat(deviceid, "_device_previous_update_time");
		remove(key4);
		removeMonitorModeContent(deviceid);
		removeMotionDetectSettings(deviceid);
	   	removeRegularMonitorContent(deviceid);
	   	removeDeviceWillSettings(deviceid);
		removeShareInfo(deviceid);
	}
	/**
	 * 清除用户期望的设备配置
	 * @param deviceid
	 */
	public void removeDeviceWillSettings(String deviceid) {
			// Removes the entry that readDeviceCfgInfo and saveDeviceCfgInfo use for this device;
			// note that this helper takes the device id first and the Context second.
			SharedPreferencesUtils.remove(deviceid, mContext, SharedPreferencesKeyEnum._USER_WANTED_DEVICE_CFG.name());
	}
	/** 读取用户期望的设备配置，解析失败时返回空配置 */
	public static JsonObject readDeviceCfgInfo(String deviceid) {
		// Reads the entry stored under the device id and config name, with "" passed as the
		// default when none is stored.
		String cfg = SharedPreferencesUtils.getString(mContext, deviceid, SharedPreferencesKeyEnum._USER_WANTED_DEVICE_CFG.name(), "");
		JsonObject cfgInfo;
		try {
			// Any text that fails to parse prints a trace and becomes a new empty JsonObject, so
			// this method never returns null.
			cfgInfo = new JsonObject(cfg);
		} catch (JsonException e) {
			e.printStackTrace();
			cfgInfo = new JsonObject();
		}
		return cfgInfo;
	}
	/** 保存用户期望的设备配置 */
	public static void saveDeviceCfgInfo(String deviceid, JsonObject cfgInfo) {
		// Stores the object's string form under the same device id and name; a null cfgInfo throws
		// at toString before anything is written.
		SharedPreferencesUtils.putString(mContext, deviceid, SharedPreferencesKeyEnum._USER_WANTED_DEVICE_CFG.name(), cfgInfo.toString());
	}
	/** 把该设备的各项统计值都设为同一个值 */
	public void clearDeviceStatistics(String deviceid, int value) {
		// Nine counters are written; the cloud storage state and the share counters are outside
		// this set and keep their values.
		StringHelper.putInt(deviceid, "_all_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_visitor_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_open_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_monitor_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_motion_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_mqtt_data_size", mContext, value);
		StringHelper.putInt(deviceid, "_mqtt_msg_num", mContext, value);
		StringHelper.putInt(deviceid, "_p2p_data_size", mContext, value);
		StringHelper.putInt(deviceid, "_p2p_msg_num", mContext, value);
	}
	
	public long getUploadTime(String deviceid) {
		// The key is built with plain concatenation and defaults to "0"; text that is not a long
		// makes Long.parseLong throw.
		String time = SharedPreferencesUtils.getString(mContext, deviceid+"_upload_time", "0");
		return Long.parseLong(time);
	}
	public void setUploadTime(String deviceid,long time) {
		// Writes through StringHelper.concat while the getter concatenates directly, so both ways
		// of forming the key must give the same text for the value to round-trip.
		SharedPreferencesUtils.putString(mContext, StringHelper.concat(deviceid, "_upload_time"), String.valueOf(time));
	}
	public boolean getRegularMonitor(String deviceid) {
		// Regular-monitor keys are built as the device id plus an enum constant through
		// StringHelper.builder; the getters, setters and removeRegularMonitorContent must all
		// build them this same way.
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_STATE).toString(), false);
	}
	public void setRegularMonitor(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_STATE).toString(), flag);
	}
	public int getRegularMonitorTimeOut(String deviceid) {
		// Narrowed to byte although the return type is int, so a stored 300 reads back as 44 (300
		// - 256); values up to 127 come back unchanged.
		return (byte) SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIMEOUT).toString(), 1);
	}
	public void setRegularMonitorTimeOut(String deviceid,int timeout) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIMEOUT).toString(), timeout);
	}
	public byte getRegularMonitorTimeRepeatDate(String deviceid) {
		// Default 127; the setter stores a byte as an int, so anything it wrote survives the
		// narrowing cast unchanged.
		return (byte) SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME_REPEAT_DATE).toString(), 127);
	}
	public void setRegularMonitorTimeRepeatDate(String deviceid,byte repeatDate) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME_REPEAT_DATE).toString(), repeatDate);
	}
	public String getRegularMonitorTime(String deviceid) {
		// Two-argument getString, so a missing time yields whatever default SharedPreferencesUtils
		// supplies; the numbered time slots below behave the same way.
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME).toString());
	}
	public void setRegularMonitorTime(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME).toString(), time);
	}
	public String getRegularMonitorTime1(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME1).toString());
	}
	public void setRegularMonitorTime1(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME1).toString(), time);
	}
	public String getRegularMonitorTime2(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME2).toString());
	}
	public void setRegularMonitorTime2(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME2).toString(), time);
	}
	public String getRegularMonitorTime3(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME3).toString());
	}
	public void setRegularMonitorTime3(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME3).toString(), time);
	}
	public String getRegularMonitorTime4(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME4).toString());
	}
	public void setRegularMonitorTime4(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME4).toString(), time);
	}
	public String getRegularMonitorTime5(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME5).toString());
	}
	public void setRegularMonitorTime5(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME5).toString(), time);
	}
	public String getRegularMonitorTime6(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME6).toString());
	}
	public void setRegularMonitorTime6(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME6).toString(), time);
	}
	public String getRegularMonitorTime7(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME7).toString());
	}
	public void setRegularMonitorTime7(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME7).toString(), time);
	}
	public String getRegularMonitorTime8(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME8).toString());
	}
	public void setRegularMonitorTime8(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME8).toString(), time);
	}
	/**
	 * Eight checkbox flags, each with its own enum-suffixed key and a default of false, all
	 * cleared by removeRegularMonitorContent.
	 */
	public void setCheckBoxStatus1(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX1).toString(), flag);
	}
	public boolean getCheckBoxStatus1(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX1).toString(), false);
	}	
	public void setCheckBoxStatus2(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX2).toString(), flag);
	}
	public boolean getCheckBoxStatus2(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX2).toString(), false);
	}	
	public void setCheckBoxStatus3(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX3).toString(), flag);
	}
	public boolean getCheckBoxStatus3(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX3).toString(), false);
	}	
	public void setCheckBoxStatus4(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX4).toString(), flag);
	}
	public boolean getCheckBoxStatus4(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX4).toString(), false);
	}	
	public void setCheckBoxStatus5(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX5).toString(), flag);
	}
	public boolean getCheckBoxStatus5(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX5).toString(), false);
	}	
	public void setCheckBoxStatus6(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX6).toString(), flag);
	}
	public boolean getCheckBoxStatus6(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX6).toString(), false);
	}	
	public void setCheckBoxStatus7(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX7).toString(), flag);
	}
	public boolean getCheckBoxStatus7(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX7).toString(), false);
	}	
	public void setCheckBoxStatus8(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX8).toString(), flag);
	}
	public boolean getCheckBoxStatus8(String deviceid) {
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX8).toString(), false);
	}	
	/**
	 * Default 0; this key is not in the list removeRegularMonitorContent deletes, so it keeps its
	 * value after that call.
	 */
	public int getTimeSelectedNumbers(String deviceid) {
		return SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME_SELECTED_NUMBERS).toString(),0);
	}
	public void setTimeSelectedNumbers(String deviceid,int number) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME_SELECTED_NUMBERS).toString(), number);
	}
	public void removeRegularMonitorContent(String deviceid) {
		// Builds all twenty regular-monitor keys (state, timeout, repeat date, base time, times 1
		// to 8, checkboxes 1 to 8) and removes them in one call.
		String key1 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_STATE).toString();
		String key2 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIMEOUT).toString();
		String key3 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME_REPEAT_DATE).toString();
		String key4 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME).toString();
		String key5 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME1).toString();
		String key6 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME2).toString();
		String key7 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME3).toString();
		String key8 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME4).toString();
		String key9 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME5).toString();
		String key10 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME6).toString();
		String key11 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME7).toString();
		String key12 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_TIME8).toString();
		String key13 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX1).toString();
		String key14 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX2).toString();
		String key15 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX3).toString();
		String key16 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX4).toString();
		String key17 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX5).toString();
		String key18 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX6).toString();
		String key19 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX7).toString();
		String key20 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._REGULAR_MONITOR_CHECKBOX8).toString();
		SharedPreferencesUtils.remove(mContext, key1,key2,key3,key4,key5,key6,key7,key8,key9,key10,key11,key12,key13,key14,key15,key16,key17,key18,key19,key20);
	}
	public boolean getDeviceHelpState() {
		// Global key with no device id; removeAdvanceSetting removes it, so resetting any device
		// clears it.
		return SharedPreferencesUtils.getBoolean(mContext, "_device_help_state", false);
	}
	public void setDeviceHelpState(boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, "_device_help_state", flag);
	}
	public String getShareTitle(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, deviceid+"_share_title", "");
	}
	public void setShareTitle(String deviceid,String value) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_share_title", value);
	}
	public String getShareDescription(String deviceid) {
		return SharedPreferencesUtils.getString(mContext, deviceid+"_share_description", "");
	}
	public void setShareDescription(String deviceid,String value) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_share_description", value);
	}
	public int getShareClickCount(String deviceid) {
		// -1 marks "no count yet", unlike the other counters, which start at 0.
		return  StringHelper.getInt(deviceid, "_share_click_count", mContext, -1);
	}
	public void setShareClickCount(String deviceid,int value) {
		 StringHelper.putInt(deviceid, "_share_click_count", mContext, value);
	}
	public boolean getShareContentFlag(String deviceid) {
		// Defaults to true, so a device with nothing stored reports that share content still needs
		// fetching until the flag is set false.
		return  SharedPreferencesUtils.getBoolean(mContext, deviceid+"_get_share_content", true);
	}
	public void setShareContentFlag(String deviceid,boolean value) {
		 SharedPreferencesUtils.putBoolean(mContext, deviceid+"_get_share_content", value);
	}
	public int getShareNumber(String deviceid) {
		return  StringHelper.getInt(deviceid, "_share_number", mContext, 0);
	}
	public void setShareNumber(String deviceid,int number) {
		StringHelper.putInt(deviceid, "_share_number", mContext, number);
	}
	public String getShareNote(String deviceid) {
		return  SharedPreferencesUtils.getString(mContext, deviceid+"_share_note", "");
	}
	public void setShareNote(String deviceid,String value) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_share_note", value);
	}
	public String getHomeWifiPassword(String deviceid) {
		// Stored and returned as plain text under the device id plus suffix; "" when nothing is
		// stored. initDeviceSettings does not remove this key.
		return  SharedPreferencesUtils.getString(mContext, deviceid+"_home_wifi_password", "");
	}
	public void setHomeWifiPassword(String deviceid,String password) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_home_wifi_password", password);
	}
	public boolean getPictureMirrorView() {
		// Global, not per device; false until set.
		return SharedPreferencesUtils.getBoolean(mContext, SharedPreferencesKeyEnum.PICTURE_MIRROR_VIEW.name(), false);
	}
	public void setPictureMirrorView(boolean flag) {
		 SharedPreferencesUtils.putBoolean(mContext, SharedPreferencesKeyEnum.PICTURE_MIRROR_VIEW.name(), flag);
	}
	public void setBatteryType(String deviceid, int value) {
		 // Written through StringHelper.putInt, and removed for the device by
		 // removeAdvanceSetting.
		 StringHelper.putInt(deviceid, "_battery_type", mContext, value);
	}
	public int getBatteryType(String deviceid) {
		return StringHelper.getInt(deviceid, "_battery_type", mContext, 0);
	}
	/****************************** 监视模式Start******************************/
	/** 是否打开监视模式 <deviceid,默认false>*/
	public boolean getMonitorMode(String deviceid) {
		// Defaults to false; removeMonitorModeContent clears this flag together with the other
		// monitor-mode keys.
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_STATE).toString(), false);
	}
	public void setMonitorMode(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_STATE).toString(), flag);
	}
	/** 监视模式的时间间隔 <deviceid,默认2>*/
	public int getMonitorTimeInterval(String deviceid) {
		// Default interval 2 when nothing is stored; not written back.
		return SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_INTERVAL).toString(), 2);
	}
	/** 监视模式的时间间隔 */
	public void setMonitorTimeInterval(String deviceid,int interval) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_INTERVAL).toString(), interval);
	}
	/** 监视模式，运行时间 <deviceid,默认1>*/
	public int  getMonitorTimeOut(String deviceid) {
		// Same byte narrowing as the regular-monitor timeout: stored values above 127 wrap to
		// negative or smaller numbers.
		return (byte) SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIMEOUT).toString(), 1);
	}
	/** 监视模式，运行时间 */
	public void setMonitorTimeOut(String deviceid,int timeout) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIMEOUT).toString(), timeout);
	}
	/* 监视模式重复日期 <deviceid,127>*/
	public byte getMonitorTimeRepeatDate(String deviceid) {
		// The setter stores a byte as an int, so the round trip keeps its value; unset reads give
		// 127.
		return  (byte)SharedPreferencesUtils.getInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_REPEAT_DATE).toString(), 127);
	}
	/* 监视模式重复日期 <deviceid,127>*/
	public void setMonitorTimeRepeatDate(String deviceid,byte repeatDate) {
		SharedPreferencesUtils.putInt(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_REPEAT_DATE).toString(), repeatDate);
	}
	/* 监视模式时间段 <deviceid,"09:00:17:00">*/
	public String getMonitorTimeBucket(String deviceid) {
		// Two-argument getString; the equals test expects a non-null string back from it.
		String value = SharedPreferencesUtils.getString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_BUCKET).toString());
		// An empty stored bucket falls back to "09:00:17:00" on each read; the fallback is not
		// written back.
		if(value.equals("")){
			value = "09:00:17:00";
		}
		return value;
	}
	/* 监视模式时间段 */
	public void setMonitorTimeBucket(String deviceid,String bucket) {
		SharedPreferencesUtils.putString(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_BUCKET).toString(), bucket);
	}
	/** 获取监视状态 <deviceid,false:没有启动>*/
	public boolean getMonitoring(String deviceid) {
		// Default false; cleared with the other monitor keys by removeMonitorModeContent.
		return SharedPreferencesUtils.getBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITORING).toString(), false);
	}
	public void setMonitoring(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITORING).toString(), flag);
	}
	/** 清除监视模式的设置 */
	public void removeMonitorModeContent(String deviceid) {
			// Removes the six monitor-mode keys together, so every monitor getter returns to its
			// default on the next read.
			String key1 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_STATE).toString();
			String key2 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_INTERVAL).toString();
			String key3 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIMEOUT).toString();
			String key4 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_REPEAT_DATE).toString();
			String key5 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITOR_MODE_TIME_BUCKET).toString();
			String key6 = StringHelper.builder(deviceid).append(SharedPreferencesKeyEnum._MONITORING).toString();
			SharedPreferencesUtils.remove(mContext, key1,key2,key3,key4,key5,key6);
	}
	/****************************** 监视模式End******************************/
	/****************************** 移动侦测模式Start******************************/
	/** 移动侦测时间的临时值 <deviceid,默认10>*/
	public int getMotionDetectTimeTempValue(String deviceid) {
		// Both motion time values default to 10 and are read separately, so updating the temporary
		// value does not change the stored one.
		return  StringHelper.getInt(deviceid, "_motion_detect_time_temp_value", mContext, 10);
	}
	/** 移动侦测时间的临时值 */
	public void setMotionDetectTimeTempValue(String deviceid,int motionDetectSetTempTime) {
		StringHelper.putInt(deviceid, "_motion_detect_time_temp_value", mContext, motionDetectSetTempTime);
	}
	/** 移动侦测时间值 <deviceid,默认10>*/
	public int getMotionDetectTimeValue(String deviceid) {
		return  StringHelper.getInt(deviceid, "_motion_detect_time_value", mContext, 10);
	}
	/** 移动侦测时间值 */
	public void setMotionDetectTimeValue(String deviceid,int motionDetectSetTime) {
		StringHelper.putInt(deviceid, "_motion_detect_time_value", mContext, motionDetectSetTime);
	}
	/** 移动侦测时间 <deviceid,默认1>*/
	public int getMotionDetectTime(String deviceid) {
		// Default 1; removeMotionDetectSettings deletes the "_motion_detect_time" key this reads.
		return  StringHelper.getInt(deviceid, "_motion_detect_time", mContext, 1);
	}
	/** 移动侦测时间 */
	public void setMotionDetectTime(String deviceid,int time) {
		StringHelper.putInt(deviceid, "_motion_detect_time", mContext, time);
	}
	/* 移动侦测重复日期 <deviceid,127>*/
	public byte getMotionDetectRepeatDate(String deviceid) {
		// Same byte narrowing as the other repeat dates; 127 when unset.
		return  (byte) StringHelper.getInt(deviceid, "_motion_detect_repeat_date", mContext, 127);
	}
	/* 移动侦测重复日期 <deviceid,127>*/
	public void setMotionDetectRepeatDate(String deviceid,byte repeatDate) {
		StringHelper.putInt(deviceid, "_motion_detect_repeat_date", mContext, repeatDate);
	}
	/** 移动侦测时间段 <deviceid,"09:00:18:00">*/
	public String getMotionDetectSetTime(String deviceid) {
		// Key built by plain concatenation; the equals test expects getString to return a non-null
		// string.
		String value = SharedPreferencesUtils.getString(mContext, deviceid+"_motion_detect_setTime");
		// Empty text falls back to "09:00:18:00" without storing it, unlike
		// getDoorOpenAlarmingTime, which writes its default back.
		if(value.equals(""))
			value = "09:00:18:00";
		return value;
	}
	/** 移动侦测时间段 */
	public void setMotionDetectSetTime(String deviceid,String time) {
		SharedPreferencesUtils.putString(mContext, deviceid+"_motion_detect_setTime", time);
	}	
	/** 移动侦测 <deviceid,false:移动侦测停止>*/
	public boolean getMotionDetect(String deviceid) {
		// Default false; cleared by removeMotionDetectSettings through the "_motion_detect"
		// suffix.
		return SharedPreferencesUtils.getBoolean(mContext, deviceid+"_motion_detect", false);
	}
	/** 移动侦测 <deviceid,false:移动侦测停止>*/
	public void setMotionDetect(String deviceid,boolean flag) {
		SharedPreferencesUtils.putBoolean(mContext, deviceid+"_motion_detect", flag);
	}
	/** 移动侦测时是否响铃 <deviceid,默认false>*/
	public boolean getMotionDetectSound(String deviceid) {
		// On first read stores "false" and returns false; afterwards only the exact text "true"
		// gives true.
		String value = StringHelper.getString(deviceid, "_motion_detect_sound");
		if (StringUtils.isEmpty(value)) {
			value = "false";
			set(StringHelper.concat(deviceid, "_motion_detect_sound"), value);
		}else{
			return value.equals("true");
		}
		return false;
	}
	/** 移动侦测时是否响铃 */
	public void setMotionDetectSound(String deviceid,boolean flag) {
		String svalue = "false";
		if(flag){
			svalue = "true";
		}
		set(StringHelper.concat(deviceid, "_motion_detect_sound"), svalue);
	}
	/****************************** 移动侦测模式End******************************/
	/** 夜晚灵敏度 <deviceid,默认1> */
	public int getNightSensitivity(String deviceid) {
		// Read-or-initialize with a default of 1; stored text that is not numeric makes parseInt
		// throw.
		String value = StringHelper.getString(deviceid, "_night_sensitivity");
		if (StringUtils.isEmpty(value)) {
			value = "1";
			set(StringHelper.concat(deviceid, "_night_sensitivity"), value);
		}
		return Integer.parseInt(value);
	}
	public void setNightSensitivity(String deviceid,int nightSensitivity) {
		String value = Integer.toString(nightSensitivity);
		set(StringHelper.concat(deviceid, "_night_sensitivity"), value);
	}
	/** 夜晚亮度 <deviceid,默认0>*/
	public int getNightBrightness(String deviceid) {
		// Defaults to 0 and writes that back on first read; removeAdvanceSetting clears the key.
		String value = StringHelper.getString(deviceid, "_night_brightness");
		if (StringUtils.isEmpty(value)) {
			value = "0";
			set(StringHelper.concat(deviceid, "_night_brightness"), value);
		}
		return Integer.parseInt(value);
	}
	public void setNightBrightness(String deviceid,int nightBrightness) {
		String value = Integer.toString(nightBrightness);
		set(StringHelper.concat(deviceid, "_night_brightness"), value);
	}
	/** 响铃时间 <deviceid,默认0>*/
	public int getRingTime(String deviceid) {
		// The key suffix comes from the config_ringing_time field; the "_ringing_time" literal in
		// removeAdvanceSetting must stay equal to it.
		String ringTime = StringHelper.getString(deviceid, config_ringing_time);
		if (StringUtils.isEmpty(ringTime)) {
			ringTime = "0";
			set(StringHelper.concat(deviceid, config_ringing_time), ringTime);
		}
		return Integer.parseInt(ringTime);
	}
	/** 响铃时间 */
	public void setRingTime(String deviceid,int ringTime) {
		String value = Integer.toString(ringTime);
		set(StringHelper.concat(deviceid, config_ringing_time), value);
	}
	/** 播放时间 <deviceid,默认1>*/
	public int getPlaybackTime(String deviceid) {
		// Default 1 written back on first read; parsed as int.
		String value = StringHelper.getString(deviceid, "_playback_time");
		if (StringUtils.isEmpty(value)) {
			value = "1";
			set(StringHelper.concat(deviceid, "_playback_time"), value);
		}
		return Integer.parseInt(value);
	}
	/**
	 * 播放时间
	 * @param deviceid 
	 * @param playbaktime 播放时间
	 */
	public void setPlaybackTime(String deviceid,int playbaktime) {
		String value = Integer.toString(playbaktime);
		set(StringHelper.concat(deviceid, "_playback_time"), value);
	}
	/** 传输模式 <deviceid,默认0>*/
	public int getTransmissionMode(String deviceid) {
		// Default 0 written back on first read.
		String value = StringHelper.getString(deviceid, "_transmission_mode");
		if (StringUtils.isEmpty(value)) {
			value = "0";
			set(StringHelper.concat(deviceid, "_transmission_mode"), value);
		}
		return Integer.parseInt(value);
	}
	/**
	 * 传输模式
	 * @param deviceid 
	 * @param transmissionMode 传输模式
	 */
	public void setTransmissionMode(String deviceid,int transmissionMode) {
		String value = Integer.toString(transmissionMode);
		set(StringHelper.concat(deviceid, "_transmission_mode"), value);
	}
	/** 使用场景 <deviceid,默认2>*/
	public int getUsageScene(String deviceid) {
		// Default 2 written back on first read; "_usage_scene" is not among the keys
		// removeAdvanceSetting clears, so it survives initDeviceSettings.
		String value = StringHelper.getString(deviceid, "_usage_scene");
		if (StringUtils.isEmpty(value)) {
			value = "2";
			set(StringHelper.concat(deviceid, "_usage_scene"), value);
		}
		return Integer.parseInt(value);
	}
	/**
	 * 使用场景
	 * @param deviceid 
	 * @param usageScene 使用场景
	 */
	public void setUsageScene(String deviceid,int usageScene) {
		String value = Integer.toString(usageScene);
		set(StringHelper.concat(deviceid, "_usage_scene"), value);
	}
	/** 白天亮度 <deviceid,默认12>*/
	public int getCameraDayBrightness(Context context, String deviceid) {
		// -1 from the two-argument getInt is taken as "not set": the default 12 is stored and
		// returned. A value of -1 saved on purpose is treated the same way and overwritten.
		int day_brightness = SharedPreferencesUtils.getInt(context, deviceid+ "_camera_day_brightness");
		if(day_brightness == -1){
			day_brightness = 12;
			StringHelper.putInt(deviceid, "_camera_day_brightness", context, 12);
		}	
		return day_brightness;
	}
	/**
	 * 白天亮度
	 * @param deviceid 
	 * @param day_brightness 白天亮度
	 */
	public void setCameraDayBrightness(Context context, String deviceid,int day_brightness) {
    	 // Writes through StringHelper.putInt while the getter reads deviceid + suffix directly,
    	 // so both must produce the same key text.
    	 StringHelper.putInt(deviceid, "_camera_day_brightness", context, day_brightness);  	
	}
	/** 白天对比度 <deviceid,默认18>*/
	public int getCameraDayContrastRatio(Context context, String deviceid) {
		// Same -1 sentinel handling; the default is 18.
		int day_contrast_ratio = SharedPreferencesUtils.getInt(context, deviceid + "_camera_day_contrast_ratio");
		if(day_contrast_ratio == -1){
			day_contrast_ratio = 18;
			StringHelper.putInt(deviceid, "_camera_day_contrast_ratio", context, 18);
		}	
		return day_contrast_ratio;
	}
	/**
	 * 白天对比度
	 * @param deviceid 
	 * @param day_contrast_ratio 白天对比度
	 */
	public void setCameraDayContrastRatio(Context context, String deviceid,int day_contrast_ratio) {
	   	StringHelper.putInt(deviceid, "_camera_day_contrast_ratio", context, day_contrast_ratio);
	}
	/** 白天饱和度 <deviceid,默认60>*/
	public int getCameraDaySaturation(Context context, String deviceid) {
		// Same -1 sentinel handling; the default is 60.
		int day_saturation = SharedPreferencesUtils.getInt(context, deviceid + "_camera_day_saturation");
		if(day_saturation == -1){
			day_saturation = 60;
			StringHelper.putInt(deviceid, "_camera_day_saturation", context, 60);
		}
		return day_saturation;
	}
	/**
	 * 白天饱和度
	 * @param deviceid 
	 * @param day_saturation 白天饱和度
	 */
	public void setCameraDaySaturation(Context context, String deviceid,int day_saturation) {
		StringHelper.putInt(deviceid, "_camera_day_saturation", context, day_saturation);
	}
	/** 白天色调 <deviceid,默认0>*/
	public int getCameraDayTone(Context context, String deviceid) {
		// Default 0, so after the first read the stored value is 0 instead of the -1 sentinel.
		int day_tone = SharedPreferencesUtils.getInt(context, deviceid + "_camera_day_tone");
		if(day_tone == -1){
			day_tone = 0;
			StringHelper.putInt(deviceid, "_camera_day_tone", context,0);
		}		
		return day_tone;
	}
	/**
	 * 白天色调
	 * @param deviceid 
	 * @param day_tone 白天色调
	 */
	public void setCameraDayTone(Context context, String deviceid,int day_tone) {
		StringHelper.putInt(deviceid, "_camera_day_tone", context, day_tone);
	}
	/** 白天gamma <deviceid,默认100>*/
	public int getCameraDayGamma(Context context, String deviceid) {
		// Same -1 sentinel handling; the default is 100.
		int day_gamma = SharedPreferencesUtils.getInt(context, deviceid + "_camera_day_gamma");
		if(day_gamma == -1){
			day_gamma = 100;
			StringHelper.putInt(deviceid, "_camera_day_gamma", context, 100);
		}
		return day_gamma;
	}
	/**
	 * 白天gamma
	 * @param deviceid 
	 * @param day_gamma 白天gamma
	 */
	public void setCameraDayGamma(Context context, String deviceid,int day_gamma) {
		StringHelper.putInt(deviceid, "_camera_day_gamma", context, day_gamma);
	}
	public int getCameraDayGain(Context context, String deviceid) {
		// The "_canera" spelling here is the key actually stored and read; the setter, the
		// constructor field and removeAdvanceSetting all use it too.
		int camera_day_gain = SharedPreferencesUtils.getInt(context, deviceid + "_canera_day_gain");
		if(camera_day_gain == -1){
			camera_day_gain = 0;
			StringHelper.putInt(deviceid, "_canera_day_gain", context, 0);
		}
		return camera_day_gain;
	}
	public void setCameraDayGain(Context context, String deviceid,int day_gain) {
		StringHelper.putInt(deviceid, "_canera_day_gain", context, day_gain);
	}
	/** 夜晚亮度 <deviceid,默认20>*/
	public int getCameraNightBrightness(Context context, String deviceid) {
		// Night values use the same -1 sentinel; default brightness 20.
		int camera_night_brightness = SharedPreferencesUtils.getInt(context, deviceid + "_camera_night_brightness");
		if(camera_night_brightness == -1){
			camera_night_brightness  = 20;
			StringHelper.putInt(deviceid, "_camera_night_brightness", context, 20);
		}
		return camera_night_brightness;
	}
	/**
	 * 夜晚亮度
	 * @param deviceid 
	 * @param day_brightness 夜晚亮度
	 */
	public void setCameraNightBrightness(Context context, String deviceid,int day_brightness) {
		StringHelper.putInt(deviceid, "_camera_night_brightness", context, day_brightness);
	}
	/** 夜晚对比度 <deviceid,默认16>*/
	public int getCameraNightContrastRatio(Context context, String deviceid) {
		// Same -1 sentinel handling; the default night contrast is 16.
		int camera_night_contrast_ratio = SharedPreferencesUtils.getInt(context, deviceid + "_camera_night_contrast_ratio");
		if(camera_night_contrast_ratio == -1){
			camera_night_contrast_ratio  = 16;
			StringHelper.putInt(deviceid, "_camera_night_contrast_ratio", context, 16);
		}
		return camera_night_contrast_ratio;
	}
	/**
	 * 夜晚对比度
	 * @param deviceid 
	 * @param day_contrast_ratio 夜晚对比度
	 */
	public void setCameraNightContrastRatio(Context context, String deviceid,int day_contrast_ratio) {
		StringHelper.putInt(deviceid, "_camera_night_contrast_ratio", context, day_contrast_ratio);
	}
	/** 夜晚饱和度 <deviceid,默认0>*/
	public int getCameraNightSaturation(Context context, String deviceid) {
		// Default 0 stored on first read.
		int camera_night_saturation = SharedPreferencesUtils.getInt(context, deviceid + "_camera_night_saturation");
		if(camera_night_saturation == -1){
			camera_night_saturation = 0;
			StringHelper.putInt(deviceid, "_camera_night_saturation", context, 0);
		}
		return camera_night_saturation;
	}
	/**
	 * 夜晚饱和度
	 * @param deviceid 
	 * @param day_saturation 夜晚饱和度
	 */
	public void setCameraNightSaturation(Context context, String deviceid,int day_saturation) {
		StringHelper.putInt(deviceid, "_camera_night_saturation", context, day_saturation);
	}
	/** 夜晚色调 <deviceid,默认0>*/
	public int getCameraNightTone(Context context, String deviceid) {
		// Default 0 stored on first read.
		int camera_night_tone = SharedPreferencesUtils.getInt(context, deviceid + "_camera_night_tone");
		if(camera_night_tone == -1){
			camera_night_tone = 0;
			StringHelper.putInt(deviceid, "_camera_night_tone", context, 0);
		}
		return camera_night_tone;
	}
	/**
	 * 夜晚色调
	 * @param deviceid 
	 * @param day_tone 夜晚色调
	 */
	public void setCameraNightTone(Context context, String deviceid,int day_tone) {
		StringHelper.putInt(deviceid, "_camera_night_tone", context, day_tone);
	}
	/** 夜晚gamma <deviceid,默认130>*/
	public int getCameraNightGamma(Context context, String deviceid) {
		// Same -1 sentinel handling; the default night gamma is 130.
		int camera_night_gamma = SharedPreferencesUtils.getInt(context, deviceid + "_camera_night_gamma");
		if(camera_night_gamma == -1){
			camera_night_gamma = 130;
			StringHelper.putInt(deviceid, "_camera_night_gamma", context, 130);
		}
		return camera_night_gamma;
	}
	/**
	 * 夜晚gamma
	 * @param deviceid 
	 * @param day_gamma 夜晚gamma
	 */
	public void setCameraNightGamma(Context context, String deviceid,int day_gamma) {
	  	StringHelper.putInt(deviceid, "_camera_night_gamma", context, day_gamma);
	}
	public int getCameraNightGain(Context context, String deviceid) {
		// Same "_canera" spelling as the day gain, matched by the setter and removeAdvanceSetting.
		int camera_night_gain = SharedPreferencesUtils.getInt(context, deviceid + "_canera_night_gain");
		if(camera_night_gain == -1){
			camera_night_gain = 0;
			StringHelper.putInt(deviceid, "_canera_night_gain", context, 0);
		}
		return camera_night_gain;
	}
	public void setCameraNightGain(Context context, String deviceid,int day_gain) {
	    StringHelper.putInt(deviceid, "_canera_night_gain", context, day_gain);
	}
	/** 获取433信号宽度，第二个字符为B的设备默认1，其余默认0 */
	public int get433SignalWidth(String deviceid) {
		// Looks at the second character of the id: "B" gives a default of 1, while "A" or anything
		// else gives 0. For "XB01" an unset width reads 1; for "XA01" it reads 0. An id shorter
		// than two characters makes substring throw.
		if(!deviceid.substring(1, 2).equals("A")){
			if(deviceid.substring(1, 2).equals("B")){
				return StringHelper.getInt(deviceid, "_433signal_width", mContext, 1);
			}else{
				return StringHelper.getInt(deviceid, "_433signal_width", mContext, 0);
			}
		}else{
			return StringHelper.getInt(deviceid, "_433signal_width", mContext, 0);
		}
	}
	/** 存储433信号宽度 */
	public void set433SignalWidth(String deviceid,int signalWidth) {
		// The stored value replaces the prefix-based default for every later read.
		StringHelper.putInt(deviceid, "_433signal_width", mContext, signalWidth);
	}
	/** 网络服务器用户id <deviceid,默认""> */
	public String getServerUserId(String deviceid) {
		// An empty key stores "" and returns "", so callers always get a non-null string.
		String value = StringHelper.getString(deviceid, "_server_user_id");
		if (StringUtils.isEmpty(value)) {
			value = "";
			String key = StringHelper.concat(deviceid, "_server_user_id");
			set(key, value);
		} else {
			return value;
		}
		return "";
	}
	public void setServerUserId(String deviceid, String userid) {
		String key = StringHelper.concat(deviceid, "_server_user_id");
		set(key, userid);
	}	
	/** 网络服务器密码 <deviceid,默认""> */
	public String getServerPassword(String deviceid) {
		// Same contract as getServerUserId: stored text or "".
		String value = StringHelper.getString(deviceid, "_server_password");
		if (StringUtils.isEmpty(value)) {
			value = "";
			String key = StringHelper.concat(deviceid, "_server_password");
			set(key, value);
		} else {
			return value;
		}
		return "";
	}
	public void setServerPassword(String deviceid, String password) {
		String key = StringHelper.concat(deviceid, "_server_password");
		set(key, password);
	}	
	/** 网络服务器ID <deviceid,0> */
	public int getServerId(String deviceid) {
		// A missing id stores "0" and returns 0; non-numeric stored text makes parseInt throw.
		String value = StringHelper.getString(deviceid, "_server_id");
		if (StringUtils.isEmpty(value)) {
			value = "0";
			String key = StringHelper.concat(deviceid, "_server_id");
			set(key, value);
		} else {
			return Integer.parseInt(value);
		}
		return 0;
	}
	public void setServerId(String deviceid, int serverid) {
		String key = StringHelper.concat(deviceid, "_server_id");
		set(key, StringHelper.concatInt("", serverid));
	}
		/**
		 * Global audio setting stored as given; the getter returns null while none is stored.
		 */
		public void setDoorViewAlarmAudio(String audioUri) {
			SharedPreferencesUtils.putString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_ALARM_AUDIO.name(), audioUri);	
		}
		public String getDoorViewAlarmAudio() {
			return SharedPreferencesUtils.getString(mContext, SharedPreferencesKeyEnum.DOOR_VIEW_ALARM_AUDIO.name(), null);	
		}
		/**
		 * Reads through get, so a missing sound comes back as null; setSound writes the same key
		 * directly through SharedPreferencesUtils.
		 */
		public String getSound() {
			return  get(config_sound);
		}
		public void setSound(String value) {
			SharedPreferencesUtils.putString(mContext, config_sound, value);
		}
		
}
