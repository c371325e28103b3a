/*
 * Adds a device to the home Wi-Fi. It reads the phone's current SSID and a typed password and
 * passes them to the SCLibrary native layer in one of two ways: by broadcasting a profile (normal
 * mode), or by joining the device's own access point, sending the profile there and then rejoining
 * the home network (soft AP mode). Worker threads report progress by posting what-codes to
 * MessageHandler, which updates the views and finally opens ConfigSuccessFragment with a
 * Deviceinfo or with null. Long loops poll the shared flags TimesupFlag_cfg and bCancelConfig to
 * stop. The static stepNum, stepInfo and hint collect a numbered step log.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.realtek.simpleconfiglib.SCLibrary;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppEncryptor;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.FileOps;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;
import com.telraria.smarthome.ui.view.ChangingAwareEditText;
import com.telraria.smarthome.ui.view.ChoiceItemTextView;
import com.telraria.smarthome.ui.view.SingleChoiceLayout;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ConfigModeListener;
import unnamed.SimpleConfigRunnable;
import unnamed.AppSettings;
import unnamed.Config8266Runnable;
import unnamed.StartConfigClickListener;
import unnamed.StopConfigClickListener;
import unnamed.ConfigConnectTimeoutListener;
import unnamed.UnknownSsidDialogListener;
import unnamed.WifiStateReceiver2;
import unnamed.ServerAddressThread;
import unnamed.WifiConfigHelper;
import unnamed.JsonArrayUtils;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.FinishOnClickListener;
import unnamed.WifiDialogEnableListener;
import unnamed.UdpReceiveTask;
import unnamed.Receive8266UdpRunnable;
import unnamed.QueryRegisterTask2;
import unnamed.SendUdpRunnable;
import unnamed.SoftApCloseThread;
import unnamed.StopConfigThread2;
import unnamed.ConfigPagerAdapter;
import unnamed.ConfigConnectResultRunnable;
import unnamed.ConfigModeListener2;
import unnamed.ConfigTimeOutListener;

/**
 * Holds all provisioning state in public fields, so the helper listeners and runnables built with
 * this fragment read and write it directly. The fragment's own click handling covers only the
 * password-visibility icon.
 */
public class ConfigConnectFragment extends BeadFragment implements View.OnClickListener {

	public final String TAG = "ConfigConnectFragment";

	static {
		// Runs once when the class is first initialised, before any instance creates its SCLib
		// field, so the native methods of SCLibrary are already bound when they are first called.
		System.loadLibrary("simpleconfiglib");
	}

	/**
	 * SC Library: control all functions
	 */
	public SCLibrary SCLib = new SCLibrary();

	/**
	 * handler related defines
	 */
	public static final int SET_DEVICE_BROKER_SUCCESS = 260;
	/**
	 * These what-codes, together with 0 (the device ACK in MessageHandler), must stay distinct,
	 * because both MessageHandler instances dispatch on them in one switch.
	 */
	public static final int WIFI_DISCONNECTED = 258;
	public static final int SET_DEVICE_BROKER_ERROR = 261;
	public static final int GET_IP_8266_SUCCESS = 263;
	public static final int SET_BUTTON_CLICKABLE = 264;
	public static final int GET_WORK_SERVER_ERROR = 265;
	public static final int GET_WORK_SERVER_FAIL = 266;
	public static final int CHANGE_CONFIG_STATUS = 267;
	public static final int QUERY_DEVICE_REGISTER_FAIL = 268;

	/**
	 * Static, so the step log and hint outlive a single fragment instance. Configure_softAP_action
	 * clears them and resets stepNum at the start of every soft AP connect attempt.
	 */
	public static StringBuilder stepInfo = new StringBuilder();
	public static StringBuilder hint = new StringBuilder();

	/**
	 * Credentials of the device's own access point, passed to connect_specific_SSID in soft AP
	 * mode. The security code "2" uses the same scheme StartConfig builds for the home network,
	 * where "2" is set for WPA_PSK networks.
	 */
	public static final String DEVICE_SOFT_AP_SSID = "@RSC-example-9";
	public static final String DEVICE_SOFT_AP_PASSWORD = "12345678";
	public static final String DEVICE_SOFT_AP_WIFI_SECURITY = "2";

	public static boolean isSoftApMode = false; // true when run soft ap mode
													// config
	public static int stepNum = 0; // soft ap config steps
	/**
	 * Set when the profile send to the device fails. It keeps StartConfig from logging the step-3
	 * success after the home network is rejoined.
	 */
	public static boolean isStep2Failed = false;
	public static boolean softAPSuccessACK = false;
	/**
	 * Reply of SCLib.softAP_cmd_send. isOldConfig(softApResponse) selects the message wording and
	 * the follow-up path in StartConfig, and the empty initial value counts as old.
	 */
	public String softApResponse = "";

	public WifiManager mWifiManager;
	public WifiInfo wifiInfo;

	public Context mContext;
	public String clientId;
	public String work_server_domain = null;
	public String work_server_ip = null;
	public String work_server_userId = null;
	public String work_server_password = null;
	/**
	 * Filled by getWorkServer from the register reply, then read by getServerConfig for the
	 * mqtt_server entry and by MessageHandler when building the Deviceinfo.
	 */
	public int work_server_port = 0;
	public long device_add_time = 0;
	public int error_code = 0;
	public String error_message = "";
	public String version;
	public String currentDeviceID;
	public String deviceIP;
	/**
	 * -10 matches the fallback tcpReceiveDeviceInfo uses when the reply has no battery_cap.
	 */
	public int battery = -10;
	public int wifiSignal = 0;
	public InetAddress deviceAddress;

	public AppMonitor tcpSocketTimeout;
	public AppMonitor receiveUDPTimeout;
	public ChangingAwareEditText mEtPassword;
	public TextView mTvSSID;
	public BootstrapButton mBtnConfig;
	public TextView configResult;
	public ProgressBar pgBar;
	public FontAwesomeText mShowPassword;
	public SingleChoiceLayout configModeSelect;
	public LinearLayout configModeLinearLayout;
	public boolean configModeSelectable;
	/**
	 * True means stop. It starts true, so a connect_specific_SSID wait loop breaks after its first
	 * second until StartConfig or Configure_action sets it false. The ACK in MessageHandler,
	 * tcpReceiveCfgInfo, stopConfig and onDestroy set it back to true.
	 */
	public boolean TimesupFlag_cfg = true;
	public boolean isSocketInit;
	public boolean isTimeOut;
	/**
	 * Lock shared by getServerAddress and getServerConfig, so building the server config waits
	 * until a running work-server lookup has finished.
	 */
	public Object finishGetWorkServer = new Object();

	public String myIP_8266 = null;
	public boolean is8266MCU = false;
	public DatagramSocket socket;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * messages from worker threads run there and may touch views.
	 */
	public MessageHandler handler = new MessageHandler();

	public FileOps fileOps = new FileOps();
	public DataInputStream dis;
	public PrintWriter pw;
	public InputStream is;
	public OutputStream os;

	public boolean isChecked = false;
	public boolean mReceiverRegistered = false;
	public boolean is5GWifi = false;
	public static boolean isFirstIn = true;

	public boolean hasReceivedUDP = false;
	/**
	 * Volatile because a background thread in MessageHandler spins on it while getServerAddress
	 * sets it from another thread.
	 */
	public volatile boolean startGetServerAddress = false;
	/**
	 * Set by stopConfig and onDestroy. Every wait loop in StartConfig, the TCP receive loops and
	 * the CHANGE_CONFIG_STATUS handling check it to stop early or ignore late updates.
	 */
	public boolean bCancelConfig = false;

	public String comparedSSID = "";
	public String comparedBSSID = "";
	public String wifiSecurity = null;

	/**
	 * Number of devices configured per run, passed to SCLib in both modes.
	 */
	public final int cfgDeviceNumber = 1;

	public boolean mConfigStatus = false;

	public Socket serverTransferSocket = null;

	/**
	 * Used for the library timers and for the Configure_action wait: count * 1000 < 35000 allows
	 * up to 35 one-second passes.
	 */
	public static final int configTimeout = 35 * 1000;// 35 seconds

	public static final String defaultPINcode = "";

	/**
	 * The text WifiInfo.getSSID returns when the SSID cannot be read. onResume compares against it
	 * to show the unknown-network note.
	 */
	public static final String UNKNOW_SSID = "<unknown ssid>";

	/**
	 * readyConfig starts one of these two on a new thread, depending on is8266MCU.
	 */
	public Runnable simpleconfig = new SimpleConfigRunnable(this);
	public Runnable config_8266 = new Config8266Runnable(this);

	public View.OnClickListener startConfig = new StartConfigClickListener(this);
	public View.OnClickListener stopConfig = new StopConfigClickListener(this);

	public BroadcastReceiver mReceiver = new WifiStateReceiver2(this);
	public Runnable receiveUDP = new UdpReceiveTask(this);
	public Runnable receive8266UDP = new Receive8266UdpRunnable(this);
	public Runnable queryRegister = new QueryRegisterTask2(this);

	public Runnable sendUDP = new SendUdpRunnable(this);
	public ImageView[] imageViews;
	public ViewPager viewPager;
	public List<View> viewList;
	public boolean reconnectHomeWifiResult = false;

	public String WifiConnectStat = "";

	public ConfigMode configMode;

	private String IntegerLE2IPStr(int i) {
		return ((i >> 0) & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu
		// for this fragment.
		setHasOptionsMenu(true);
		Log.i(TAG, "oncreate");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only sets the action bar title and subtitle. No menu items are inflated here.
		initActionBar();
	}

	@SuppressLint("HandlerLeak")
	public class MessageHandler extends Handler {
		public final ConfigConnectFragment fragment = ConfigConnectFragment.this;
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "receive msg: " + msg);
			switch (msg.what) {
			// Stops the library broadcast and returns the controls to their idle state so a new
			// run can be started.
			case WIFI_DISCONNECTED:
				Log.d(TAG, "[CFG]WIFI_DISCONNECTED");
				SCLib.rtk_sc_stop();
				pgBar.setVisibility(View.INVISIBLE);
				mEtPassword.setEnabled(true);
				configResult.setText(R.string.start_config_status2);
				mBtnConfig.setText(R.string.start_config);
				mBtnConfig.setOnClickListener(startConfig);
				break;
			case SET_DEVICE_BROKER_SUCCESS:
				Log.d(TAG, "[CFG]SET_DEVICE_BROKER_SUCCESS");
				// The first character of the device ID picks the type, and the label is the type
				// name plus the last 7 ID characters. Example: an ID ending in "ABCDEFG" and
				// starting with "S" becomes the smoke alarm label + "ABCDEFG". An unlisted first
				// letter leaves info null, which ConfigSuccessFragment also receives on the
				// failure paths.
				if (currentDeviceID != null) {
					String id_sign = currentDeviceID.substring(0, 1);
					Deviceinfo info = null;
					switch (id_sign) {
					case "S":
						info = new Deviceinfo(
								mContext.getString(R.string.smokealarm) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.SMOKE_ALARM, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					case "M":
						info = new Deviceinfo(
								mContext.getString(R.string.peephole) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.PEEP_HOLE, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					case "J":
						info = new Deviceinfo(
								mContext.getString(R.string.crystalbell) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.CRYSTAL_BELL, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					case "C":
						info = new Deviceinfo(
								mContext.getString(R.string.derail) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					case "B":
						info = new Deviceinfo(
								mContext.getString(R.string.doorbell) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.DOOR_BELL, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					case "D":
						info = new Deviceinfo(
								mContext.getString(R.string.door_view) + new String(currentDeviceID)
										.substring(currentDeviceID.length() - 7),
								currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery,device_add_time,version,wifiSignal);
						break;
					}
					// The cast requires the host activity to be a BeadFragmentActivity. Otherwise
					// it throws ClassCastException.
					BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class, info);
				}
				break;
			case GET_IP_8266_SUCCESS:
				Log.d(TAG, "[CFG]GET_IP_8266_SUCCESS");
				// Sends the broker data to myIP_8266, with is8266 true, so SendBrokerToDevice
				// starts receive8266UDP instead of the 30-second monitored receiver.
				SendBrokerToDevice(myIP_8266, true);
				break;
			case SET_BUTTON_CLICKABLE:
				// The message can arrive after the fragment has left its activity. The check
				// avoids touching views then. Otherwise it restores the button that stopConfig
				// hid.
				if (getActivity() == null) {
					return;
				}
				mBtnConfig.setClickable(true);
				// 0 is the value of View.VISIBLE.
				mBtnConfig.setVisibility(0);
				configResult.setText(R.string.start_config_status2);
				pgBar.setVisibility(View.INVISIBLE);
				break;
			case SET_DEVICE_BROKER_ERROR:
				Log.d(TAG, "[CFG]SET_DEVICE_BROKER_ERROR");
				// A null Deviceinfo is what ConfigSuccessFragment receives on every failure path
				// in this class.
				BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class, null);
				break;
			case GET_WORK_SERVER_ERROR:
				// error_message is set by getWorkServer when the server replies with a nonzero
				// error_code.
				Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
				Log.d(TAG, error_message);
				stopConfig();
				break;
			case GET_WORK_SERVER_FAIL:
				Log.d(TAG, "GET_WORK_SERVER_FAIL");
				// No connectivity service is treated as a bad network and stops at once. Otherwise
				// the controls are reset so the user can retry.
				ConnectivityManager mConn = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConn == null) {
					Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_LONG).show();
					stopConfig();
				} else {
					Toast.makeText(mContext, R.string.get_server_fail, Toast.LENGTH_LONG).show();
					mBtnConfig.setText(R.string.start_config);
					mBtnConfig.setOnClickListener(startConfig);
					pgBar.setVisibility(View.INVISIBLE);
					mEtPassword.setEnabled(true);
					configResult.setText(R.string.quit_config_status);
					// Keep mConfigStatus the value of false for MenuItem can be
					// clicked
					mConfigStatus = false;
					getContext().invalidateOptionsMenu();
					stopConfig();
				}
				break;
			case CHANGE_CONFIG_STATUS:
				// After a cancel, late status updates are dropped so the text set by stopConfig
				// stays. A String in obj wins; otherwise arg1 is used as a string resource id.
				if (!bCancelConfig) {
					String s = (String) msg.obj;
					if (s == null) {
						configResult.setText(msg.arg1);
					} else {
						configResult.setText(s);
					}
				}
				break;
			case QUERY_DEVICE_REGISTER_FAIL:
				Log.d(TAG, "query device register info failed");
				BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class, null);
				break;

			// Reached when a configured device reports back. The first entry of the station list
			// gives the device IP and ID. An empty list or a missing key throws, and the catch
			// stops the whole config.
			case 0:
				// ACK received from the device
				if (ConfigMode.NORMAL_CONFIG_MODE.equals(configMode)) {
					configResult.setText(R.string.config_receive_cfg_ack_normal);
				} else {
					configResult.setText(R.string.config_receive_cfg_ack_softap);
				}

				Log.d(TAG, "[CFG]CfgSuccessACK");
				if (bCancelConfig) {
					TimesupFlag_cfg = true;
					Log.d(TAG, "config is canceled");
				} else {
					// Setting TimesupFlag_cfg ends the one-second wait loop in Configure_action
					// and the result wait in StartConfig.
					reconnectHomeWifiResult = true;
					TimesupFlag_cfg = true;

					List dataList = new ArrayList();
					SCLib.rtk_sc_get_connected_sta_info(dataList);
					SCLib.rtk_sc_exit();
					try {
						deviceIP = ((HashMap) dataList.get(0)).get("IP").toString();
						currentDeviceID = ((HashMap) dataList.get(0)).get("Name").toString();
					} catch (Exception e) {
						e.printStackTrace();
						stopConfig();
						return;
					}
					stepNum++;
					stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess4));

					// Characters 4 to 11 of the ID are compared with this list. Example:
					// "ABCD11C01001XY" gives substring(4,12) = "11C01001", which is listed, so no
					// registration happens and only the serial is shown. IDs shorter than 12
					// characters take the same path.
					List<String> unknownDevicePids = new ArrayList<String>();

					unknownDevicePids.add("11C01001");
					unknownDevicePids.add("11C10010");
					unknownDevicePids.add("11C00100");
					unknownDevicePids.add("11C01000");
					unknownDevicePids.add("11C10000");
					unknownDevicePids.add("11C00000");

					unknownDevicePids.add("11C01003");
					unknownDevicePids.add("11C10030");
					unknownDevicePids.add("11C00300");
					unknownDevicePids.add("11C03000");
					unknownDevicePids.add("11C30000");

					boolean checkPid = true;
					if (
						currentDeviceID.length() < 12 ||
						(currentDeviceID.length()>=12 && unknownDevicePids.contains(currentDeviceID.substring(4,
								12)))
					) checkPid = false;

					if (checkPid) {
						// Runs off the handler thread because it sleeps. It waits up to 6 × 500 ms
						// = 3 s for network, starts ServerAddressThread, then polls every 50 ms
						// until startGetServerAddress is true. That flag marks only the start of
						// the lookup, not its end.
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < 6; i++) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (AppContext.isNetworkAvailable()) {
										Log.d(TAG, "network is avaliable");
										break;
									}
								}
								new ServerAddressThread(MessageHandler.this).start();
								while (!startGetServerAddress) {
									try {
										Thread.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// SendBrokerToDevice is posted back to this handler's thread. The
								// cancel flag is read when the post runs, because the user may
								// stop config during the wait.
								MessageHandler.this.post(new Runnable() {
									@Override
									public void run() {
										if (bCancelConfig) return;
										Log.d(TAG, "[CFG]currentDeviceID: " + currentDeviceID + ", deviceIP: " + deviceIP);
										SendBrokerToDevice(deviceIP, false);
									}
								});
							}
						}).start();
					} else {
						// The serial is shown in a dialog and config stops, leaving the device
						// unregistered.
						new AlertDialog.Builder(mContext).setTitle(R.string.note)
								.setMessage("产品序列号：" + currentDeviceID)
								.setPositiveButton(R.string.ok, null).show();
						stopConfig();
					}
				}

				break;
			}
		}
	}

	public enum WifiCipherType {
		WIFICIPHER_WEP,
		WIFICIPHER_WPA,
		WIFICIPHER_NOPASS,
		WIFICIPHER_INVALID
	}

	@Override
	@SuppressLint("WifiManagerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View root = inflater.inflate(R.layout.fragment_config_connect, container, false);
		mContext = getActivity();
		// Because this is set to false just above the branch, the else branch runs and soft AP
		// mode is fixed. The selectable branch is never entered here.
		configModeSelectable = false;
		clientId = AppConfig.getClientId();

		// view initialization
		mEtPassword = (ChangingAwareEditText) root.findViewById(R.id.input_wifi_code);
		mTvSSID = (TextView) root.findViewById(R.id.networkInput);
		mShowPassword = (FontAwesomeText) root.findViewById(R.id.wifi_edit);
		mBtnConfig = (BootstrapButton) root.findViewById(R.id.start_config);
		configResult = (TextView) root.findViewById(R.id.config_ing);
		pgBar = (ProgressBar) root.findViewById(R.id.progress);

		//get the single choice group, for choose the config mode
		configModeSelect = (SingleChoiceLayout) root.findViewById(R.id.config_mode_select);
		configModeLinearLayout = (LinearLayout) root.findViewById(R.id.config_mode_linearLayout);

		// init the CfgMode
		if (configModeSelectable) {
			configModeLinearLayout.setVisibility(View.VISIBLE);
            // On API 26 and later, the soft AP choice is listed first and preselected; before
            // that, normal mode is listed first and preselected, each with its own listener.
            if(Build.VERSION.SDK_INT >= 26){
                ChoiceItemTextView tvSetNormal = new ChoiceItemTextView(mContext, getString(R.string.normal_config_mode), false, 1);
                ChoiceItemTextView tvSetSoftAP = new ChoiceItemTextView(mContext, getString(R.string.soft_ap_mode), true, 0);
                configResult.setText(R.string.start_config_status1);
                configModeSelect.addView(tvSetSoftAP);
                configModeSelect.addView(tvSetNormal);
                configModeSelect.setOnCheckedChangeListener(new ConfigModeListener2(ConfigConnectFragment.this));
            }else{
                ChoiceItemTextView tvSetNomal = new ChoiceItemTextView(mContext, getString(R.string.normal_config_mode), true, 0);
                ChoiceItemTextView tvSetSoftAP = new ChoiceItemTextView(mContext, getString(R.string.soft_ap_mode), false, 1);
                configModeSelect.addView(tvSetNomal);
                configModeSelect.addView(tvSetSoftAP);
                configModeSelect.setOnCheckedChangeListener(new ConfigModeListener(ConfigConnectFragment.this));
            }
		} else {
			configModeLinearLayout.setVisibility(View.GONE);
			configMode = ConfigMode.SOFT_AP_MODDE;
		}

		// wifi initialization
		initConfig();
		// Kept in a field so onResume can read the current SSID and BSSID from it.
		mWifiManager = (WifiManager) this.getContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = mWifiManager.getConnectionInfo();

		// The flag keeps checkWifi from registering the same receiver twice. onDestroy unregisters
		// only when the flag is set.
		if (!mReceiverRegistered) {
			mReceiverRegistered = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			getContext().registerReceiver(mReceiver, intentFilter);
		}

		// listener setting
		mBtnConfig.setOnClickListener(startConfig);
		mShowPassword.setOnClickListener(this);

		// The guide dialog is shown after the receiver and listeners are in place, only while the
		// app config still asks for it.
		checkWifi();
		//if first time to use this app, then show the config guide
		if (AppConfig.getAppConfig(mContext).whetherShowConfigGuide()) {
			showGuideView();
		}

		return root;
	}

	public enum ConfigMode {
		NORMAL_CONFIG_MODE, SOFT_AP_MODDE
	}

	/**
	 * An empty reply counts as old. Otherwise the reply is compared case-insensitively as text
	 * with two bounds and is old when it lies between them. Example: "1c:ca:e3:c0:12:34" lies
	 * inside and is old, while "1C:CA:E3:C1:00:00" compares above the upper bound and is new. A
	 * null argument throws.
	 */
	public boolean isOldConfig(String result) {
		if (result.equals("")) {
			return true;
		}
		int smallMacValue = result.compareToIgnoreCase("1C:CA:E3:C0:00:01");
		int largeMacValue = result.compareToIgnoreCase("1C:CA:E3:C0:5F:FF");
		return smallMacValue >= 0 && largeMacValue <= 0;
	}

	/**
	 * Keeps the row of page dots in step with the ViewPager: the dot at the selected position gets
	 * the selected background and all others the unselected one.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_selected);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_noselect);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Builds the first-use guide: a text line and a ViewPager of two animated images, with one 30
	 * × 30 dot per page below it, shown in an OK dialog.
	 */
	private void showGuideView() {
		ImageView imageView;
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(R.string.guide_config);
		textView.setTextSize(16);
		@SuppressLint("InflateParams")
		View pagers = LayoutInflater.from(mContext).inflate(R.layout.device_config_state, null);
		viewPager = (ViewPager) pagers.findViewById(R.id.viewpager);
		ViewGroup group = (ViewGroup) pagers.findViewById(R.id.viewGroup);

		imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(R.drawable.guide_config_doorbell);

		// The cast requires the image resource to be an animation drawable. Any other drawable
		// type throws ClassCastException here.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
		mAnimationDrawable.start();

		ImageView imageView1 = new ImageView(mContext);
		imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView1.setImageResource(R.drawable.guide_config_peephole);

		mAnimationDrawable = (AnimationDrawable) imageView1.getDrawable();
		mAnimationDrawable.start();

		viewList = new ArrayList<>();
		viewList.add(imageView);
		viewList.add(imageView1);

		imageViews = new ImageView[viewList.size()];
		for (int i = 0; i < viewList.size(); i++) {
			ImageView imageview = new ImageView(mContext);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			imageViews[i] = imageview;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_selected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_noselect);
			}
			group.addView(imageViews[i]);
		}
		ConfigPagerAdapter payerAdpter = new ConfigPagerAdapter(this);
		viewPager.setAdapter(payerAdpter);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.addView(textView);

		// Side padding is a tenth of the screen width. Example: a width of 1080 px gives 108 px on
		// each side.
		int screenWidth = Utils.getScreenSize(mContext)[0];
		int padding = screenWidth / 10;

		linearLayout.setPadding(padding, 20, padding, 5);
		linearLayout.addView(pagers);

		new AlertDialog.Builder(mContext).setTitle(R.string.note)
				.setView(linearLayout).setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Counts as connected either when the Wi-Fi NetworkInfo reports connected or when the
	 * supplicant has reached COMPLETED. The second case can hold before an IP address is assigned.
	 */
	private boolean isWiFiConnect() {
		ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnect = mWifi.isConnected();
		if (!isConnect) {
			WifiManager wifiM = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			wifiM.getConnectionInfo();
			SupplicantState s_result = wifiM.getConnectionInfo().getSupplicantState();
			if (s_result == SupplicantState.COMPLETED)
				isConnect = true;
		}
		return isConnect;
	}

	public final boolean connect_specific_SSID(String targetNetworkSSID, String targetNetworkBSSID,
			String targetNetworkSecurity, String targetNetworkPassWD, int connectTimeout_s, boolean restoreHomeAP,
			int retryCount) {

		Log.d(TAG, "connect_specific_SSID, SSID: " + targetNetworkSSID + ", retryCount: " + retryCount);
		WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi2 = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		String connectedWifiSSID = "";

		// The SSID may arrive wrapped in double quotes. The first and last characters are dropped
		// when it starts with one, so "\"Home\"" becomes "Home".
		if (SCLib.getConnectedWifiSSID() != null) {
			connectedWifiSSID = SCLib.getConnectedWifiSSID();
			Log.d(TAG, "connectedWifiSSID : " + connectedWifiSSID);

			if (connectedWifiSSID != null && connectedWifiSSID.length() > 0) {
				if (connectedWifiSSID.indexOf("\"") == 0)
					connectedWifiSSID = connectedWifiSSID.substring(1, connectedWifiSSID.length() - 1);

				if (targetNetworkSSID.equals(connectedWifiSSID) && connectedWifiSSID.indexOf("@RSC") != 0
						&& !restoreHomeAP) {
					Log.d(TAG, "The " + connectedWifiSSID + " is connected.");
					return true;
				}
			}

		}

		boolean result = false;
		WifiConfiguration config_origin = null;
		// Looks for a saved network matching the target. Entries bound to a BSSID must match the
		// target BSSID, and then the SSID too unless it is empty. Entries without a bound BSSID
		// match on SSID alone.
		List<WifiConfiguration> curConfigs = mWifi.getConfiguredNetworks();
		if (curConfigs != null) {
			for (int k = 0; k < curConfigs.size(); k++) {
				WifiConfiguration tmpWifiConfig = curConfigs.get(k);
				Log.d(TAG, "ConfiguredNetwork : " + tmpWifiConfig.SSID);
				String com2Str = "";

				// an entry without SSID keeps the SSID of the previous entry
				if (tmpWifiConfig.SSID != null) {
					if (tmpWifiConfig.SSID.indexOf("\"") == 0)
						connectedWifiSSID = tmpWifiConfig.SSID.substring(1, tmpWifiConfig.SSID.length() - 1);
					else
						connectedWifiSSID = tmpWifiConfig.SSID;
				}
				if (tmpWifiConfig.BSSID != null && !tmpWifiConfig.BSSID.equalsIgnoreCase("any")) {
					com2Str = tmpWifiConfig.BSSID;

					if (com2Str.equalsIgnoreCase(targetNetworkBSSID)) {
						if (connectedWifiSSID.length() > 0) {
							if (connectedWifiSSID.equals(targetNetworkSSID)) {
								config_origin = tmpWifiConfig;
								Log.d(TAG, "wifiConfig got 2");
								break;
							}
						} else {
							config_origin = tmpWifiConfig;
							Log.d(TAG, "wifiConfig got 3");
							break;
						}
					}
				} else {
					if (connectedWifiSSID.length() > 0) {
						if (connectedWifiSSID.equals(targetNetworkSSID)) {
							config_origin = tmpWifiConfig;
							Log.d(TAG, "wifiConfig got 1");
							break;
						}
					}
				}
			}
		}

		// With a saved entry, it first connects using that configuration. If that fails, it
		// fetches the configuration again and retries with the password changed.
		if (config_origin != null) {

			WifiConfiguration wifiCon_change = null;

			if (targetNetworkBSSID == null) {
				wifiCon_change = WifiConfigHelper.getWifiConfiguration(mWifi, targetNetworkSSID, targetNetworkSecurity);
			} else {
				wifiCon_change = WifiConfigHelper.getWifiConfigurationWithBssid(mWifi, targetNetworkSSID,
						targetNetworkBSSID, targetNetworkSecurity);
			}

			if (wifiCon_change != null) {
				// use the configured ssid and change the password , do connect
				result = WifiConfigHelper.connectToConfiguredNetwork(mContext, mWifi, wifiCon_change, targetNetworkPassWD);

				// result stays false if the second lookup returns null, so control moves on to
				// creating a new configuration.
				if (result == false) {
					// use the configured ssid and change the password , do
					// connect
					Log.d(TAG, "changePasswordAndConnect_directly");

					WifiConfiguration wifiCon_tmp = null;
					if (targetNetworkBSSID == null) {
						wifiCon_tmp = WifiConfigHelper.getWifiConfiguration(mWifi, targetNetworkSSID,
								targetNetworkSecurity);
					} else {
						wifiCon_tmp = WifiConfigHelper.getWifiConfigurationWithBssid(mWifi, targetNetworkSSID,
								targetNetworkBSSID, targetNetworkSecurity);
					}

					if (wifiCon_tmp != null)
						result = WifiConfigHelper.changePasswordAndConnect(mContext, mWifi, wifiCon_tmp, targetNetworkPassWD);

				} else {
					// using exists wifi configuration
					Log.i(TAG, "Using wifi configuration");
				}
			} else {
				// wifi configuration is null
				Log.d(TAG, "config_origin = null");
			}
		}

		// The limit on saved open networks comes from the secure settings, with 10 when unset. The
		// direct variant is tried only if the normal new-network connect fails.
		if (result == false) {
			Log.i(TAG, "To use new wifi configuration");

			int maxNewWifi = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
			Log.d(TAG, "connectToNewNetwork");

			result = WifiConfigHelper.connectToNewNetwork(mContext, mWifi,
					targetNetworkSSID, targetNetworkBSSID, targetNetworkSecurity,
					targetNetworkPassWD, maxNewWifi);
			Log.d(TAG, "connectTo : " + targetNetworkSSID + " is " + result);

			if (result == false) {
				result = WifiConfigHelper.connectToNewNetworkDirectly(mContext, mWifi,
						targetNetworkSSID, targetNetworkBSSID, targetNetworkSecurity, targetNetworkPassWD, maxNewWifi);
				Log.d(TAG, "connectTo : " + targetNetworkSSID + " is " + result);
			}

		}

		if (result == false) {
			Log.d(TAG, "=======connect_specific_AP======="	+ " enableNetwork: " + String.valueOf(result));
		}

		// Loop state: time_second counts elapsed seconds for logs. probeReqRetry and
		// getIPFlowRetry cap time spent scanning or obtaining an address. recheckTime_s is the
		// idle time compared with connectTimeout_s.
		int getIPFlowRetry = 0;
		NetworkInfo.DetailedState networkStateNow, networkStatePre = NetworkInfo.DetailedState.IDLE;
		SupplicantState supplicantStateNow;
		SupplicantState supplicantStatePre = SupplicantState.UNINITIALIZED;

		int time_second = 0;
		int probeReqRetry = 0;
		int supplicantStateDisconnectedcount = 0;
		int recheckTime_s = 0;

		// Each pass sleeps one second. The loop ends on the stop flag, supplicant COMPLETED, the
		// third scanning pass, the 21st connecting or address pass, isWiFiConnect() true, or
		// recheckTime_s reaching connectTimeout_s.
		do {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			time_second++;
			// The stop flag is read only after the sleep, so even a stopped run spends one second
			// here.
			if (this.TimesupFlag_cfg) {
				Log.d(TAG, "TimesupFlag_cfg is true");
				break;
			}

			// Wi-Fi is switched back on if something turned it off during the wait, since no
			// connection can complete without it.
			if (!mWifi.isWifiEnabled()) {
				Log.d(TAG, "wifiManager.setWifiEnabled(true)");
				mWifi.setWifiEnabled(true);
			}

			wifiInfo = mWifi.getConnectionInfo();
			if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
				Log.d(TAG, "wifiInfo.getSupplicantState() == SupplicantState.COMPLETED");
				break;
			}

			mWifi2 = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			networkStateNow = mWifi2.getDetailedState();
			supplicantStateNow = mWifi.getConnectionInfo().getSupplicantState();

			// log state changes
			if (networkStatePre != networkStateNow || supplicantStatePre != supplicantStateNow) {
				Log.d(TAG,"connect AP===" + " wait" + String.valueOf(time_second) + " mWifi State: " + networkStateNow
								+ " " + supplicantStateNow + " "
								+ WifiInfo.getDetailedStateOf(supplicantStateNow));
				networkStatePre = networkStateNow;
				supplicantStatePre = supplicantStateNow;
			}

			// deal with probe request retry
			if (supplicantStateNow == SupplicantState.SCANNING
					|| WifiInfo.getDetailedStateOf(supplicantStateNow) == NetworkInfo.DetailedState.SCANNING) {
				// pingSupplicant is called a second time inside the log call, only to print its
				// value.
				if (mWifi.pingSupplicant() == false) {
					Log.e(TAG, "wifiManager.pingSupplicant():" + mWifi.pingSupplicant());
				}
				// Three scanning passes end the wait. Example: scanning in seconds 1, 2 and 3
				// breaks after the third.
				probeReqRetry++;
				if (probeReqRetry >= 3) {
					Log.d(TAG, "probeReqCount >= 3");
					break;
				}
			}

			// restart the wait while not disconnected and scanning, at most three times
			if (!(networkStateNow == NetworkInfo.DetailedState.DISCONNECTED
					&& supplicantStateNow == SupplicantState.SCANNING
					&& WifiInfo.getDetailedStateOf(supplicantStateNow) == NetworkInfo.DetailedState.SCANNING)
					&& ++supplicantStateDisconnectedcount < 3) {
				// The counter is incremented only when the state test passes, so it counts those
				// passes, not loop turns.
				recheckTime_s = 0;
			}

			// deal with state not change forever problem
			if (networkStateNow == NetworkInfo.DetailedState.OBTAINING_IPADDR
					|| supplicantStateNow == SupplicantState.ASSOCIATING
					|| WifiInfo.getDetailedStateOf(supplicantStateNow) == NetworkInfo.DetailedState.OBTAINING_IPADDR
					|| WifiInfo.getDetailedStateOf(supplicantStateNow) == NetworkInfo.DetailedState.CONNECTING) {
				Log.d(TAG, "getIPretry:" + getIPFlowRetry + " networkStateNow:" + networkStateNow + " "
						+ WifiInfo.getDetailedStateOf(supplicantStateNow));
				// Each such pass also zeroes recheckTime_s, so connectTimeout_s cannot expire
				// while the link stays in these states. The cap of 20 bounds that wait.
				getIPFlowRetry++;
				if (getIPFlowRetry > 20) {
					Log.d(TAG, "getIPretry > 20");
					break;
				}
				recheckTime_s = 0;
			}
			// Example with connectTimeout_s = 9: about nine consecutive seconds in other states
			// end the loop.
			recheckTime_s++;

		} while ((!isWiFiConnect()) && recheckTime_s < connectTimeout_s);

		// Joining some other network is turned into failure even if a connect call reported
		// success.
		if (mWifi.getConnectionInfo().getSSID() != null) {
			connectedWifiSSID = mWifi.getConnectionInfo().getSSID();
			if (connectedWifiSSID.indexOf("\"") == 0)
				connectedWifiSSID = connectedWifiSSID.substring(1, connectedWifiSSID.length() - 1);
			if (!targetNetworkSSID.equals(connectedWifiSSID)) {
				Log.e(TAG, "s_result.SSID:" + targetNetworkSSID + " s_SSID:"
						+ connectedWifiSSID);
				result = false;
			}
		}

		mWifi2 = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Success needs result true plus either a connected NetworkInfo or a COMPLETED supplicant
		// state in the last connection info read.
		if (result == true && mWifi2.isConnected()) {
			Log.d(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + time_second + ")s");
			return true;
		} else if (result == true && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
			Log.d(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + time_second + ")s");
			return true;
		} else {
			Log.e(TAG, "active:" + result + " mWifi.isConnected():" + mWifi2.isConnected());
			Log.e(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + time_second + ")s xxxxxxxxxx");
			return false;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the user must turn Wi-Fi on or
	 * leave through one of the two buttons.
	 */
	public void OpenWifiPopUp() {

		Log.d(TAG, "[CFG]WIFI is off");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.WIFI_disable)).setIcon(R.drawable.ic_launcher).setCancelable(false)
				.setPositiveButton(getString(R.string.turn_on_wifi), new WifiDialogEnableListener(this))
				.setNegativeButton(getString(R.string.exit), new FinishOnClickListener(this));
		builder.show();
	}

	/*
	 * Check if the WiFi is on and RegisterReceiver
	 */
	private void checkWifi() {
		// When SCLib.WifiStatus() returns 1, it registers the Wi-Fi receiver if not yet registered
		// and asks the user to turn Wi-Fi on.
		if (SCLib.WifiStatus() == 1) {
			if (!mReceiverRegistered) {
				mReceiverRegistered = true;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				this.getContext().registerReceiver(mReceiver, intentFilter);
			}
			OpenWifiPopUp();
		}

	}

	/**
	 * Encodes the SSID in the default charset (UTF-8 on Android) and reports true on the first
	 * byte with the high bit set, so any non-ASCII character matches. Example: "Home_5G" is all
	 * ASCII and returns false.
	 */
	public final boolean checkSSIDChinese() {
		byte[] bs = mTvSSID.getText().toString().getBytes();

		for (int i = 0; i < bs.length; i++) {
			if ((bs[i] & 0x80) != 0) {
				Log.d(TAG, "[CFG]SSID is Chinese");
				Toast.makeText(getContext(),R.string.not_support_chinese_SSID, Toast.LENGTH_SHORT).show();
				return true;

			}
		}
		return false;
	}

	/**
	 * init configuration preparation
	 */
	private void initConfig() {
		// The library is initialised before its message handler and Wi-Fi layer are set. The file
		// key comes from the phone's Wi-Fi MAC. serverUrl and deviceId are cleared so StartConfig
		// fills them from the current network and typed password.
		SCLib.rtk_sc_init();
		SCLib.TreadMsgHandler = new MessageHandler();
		SCLib.WifiInit(getActivity());
		fileOps.SetKey(SCLib.WifiGetMacStr());
		AppSettings.serverUrl = null;
		AppSettings.deviceId = null;
	}

	/**
	 * Runs the normal broadcast mode and blocks. It returns -1 without an SSID, -2 without a local
	 * IP, 1 when stopped by the ACK, -3 when canceled, and -4 on timeout.
	 */
	private int Configure_action() {
		Log.d(TAG, "====================Configure_action R1 Start====================");
		if (AppSettings.serverUrl == null) {
			return -1;
		}

		// wait up to 20 seconds for a local IP address
		int retry = 200;
		// 200 tries at 100 ms each give the 20 seconds stated above.
		int ip = SCLib.WifiGetIpInt();
		while (retry > 0 && ip == 0) {
			ip = SCLib.WifiGetIpInt();
			retry--;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (ip == 0) {
			return -2;
		}

		// The profile is rebuilt from scratch: AppSettings.serverUrl goes in as the SSID and
		// AppSettings.appKey as the BSSID. TimesupFlag_cfg is cleared before start, so an ACK in
		// MessageHandler can set it and end the wait below.
		SCLib.rtk_sc_reset();
		SCLib.rtk_sc_set_default_pin(defaultPINcode);
		SCLib.rtk_sc_set_pin(defaultPINcode);
		SCLib.rtk_sc_set_ssid(AppSettings.serverUrl);
		SCLib.rtk_sc_set_bssid(AppSettings.appKey);
		TimesupFlag_cfg = false;
		SCLib.rtk_sc_set_deviceNum(cfgDeviceNumber);
		SCLib.rtk_sc_set_ip(ip);
		SCLib.rtk_sc_build_profile();

		// Static library timing: total and old-mode time both 35 s, one profile round, 500 ms
		// between profiles, 5 ms between packets, each packet sent once.
		SCLibrary.TotalConfigTimeMs = configTimeout;
		SCLibrary.OldModeConfigTimeMs = configTimeout;
		SCLibrary.ProfileSendRounds = 1;
		SCLibrary.ProfileSendTimeIntervalMs = 500;
		SCLibrary.PacketSendTimeIntervalMs = 5;
		SCLibrary.EachPacketSendCounts = 1;

		Log.i(TAG, "Android v" + Build.VERSION.RELEASE + " Phone: " + Build.MANUFACTURER + " " + Build.MODEL);
		SCLib.rtk_sc_start();

		int count = 0;
		int disconnectTime = 0;
		// Waits in one-second steps until the stop flag is set or 35 passes have elapsed.
		do {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			count++;
			if (!isWiFiConnect()) {
				disconnectTime++;
			} else {
				disconnectTime = 0;
			}
			// disconnectTime stays within 0 to 4 and does not affect when the loop ends.
			if (disconnectTime >= 5) {
				disconnectTime = 0;
			}
		} while (!TimesupFlag_cfg && count * 1000 < configTimeout);
		Log.d(TAG, "====================Configure_action R1 End====================");

		// The flag is set both by the ACK and by stopConfig, so bCancelConfig separates a cancel
		// (-3) from success (1).
		if (TimesupFlag_cfg) {
			if (bCancelConfig) {
				return -3;
			}
			return 1;
		}
		return -4;
	}

	/**
	 * Runs the soft AP mode and blocks. It returns 1 when the device sent a non-empty reply to the
	 * profile, -2 when the last reached send got an empty reply, and -1 when no attempt got that
	 * far.
	 */
	public int Configure_softAP_action() {
		Log.d(TAG, "====================Configure_softAP Start====================");
		ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "cfgDeviceNumber: " + cfgDeviceNumber);
		SCLib.rtk_sc_reset();

		Log.d(TAG, "!!!!!!!!!!!!!!!0. check if wifi is connected");
		// Waits up to 10 s for the home network, because its IP and BSSID are read next and later
		// used to recognise when the phone has really moved to the device's access point.
		for (int i = 0; i < 10 && !TimesupFlag_cfg; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			NetworkInfo mWifi = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.getState() == NetworkInfo.State.CONNECTED && mWifi.isConnected()) {
				break;
			}
		}

		int homeApIp = wifiManager.getConnectionInfo().getIpAddress();
		String homeApBssid = wifiManager.getConnectionInfo().getBSSID();
		SCLib.SoftAPInit(cfgDeviceNumber, homeApIp, false);
		Log.d(TAG, "SoftAPInit is " + SCLib.SoftAPInit(cfgDeviceNumber, homeApIp, false));

		Log.d(TAG, "!!!!!!!!!!!!!!!1. search DUT AP");
		Log.d(TAG, "!!!!!!!!!!!!!!!2. connect soft AP");
		DhcpInfo dhcpInfo = null;
		String softAp_bssid = "";
		int ret = -1;
		// Up to five join attempts, stopping early when the stop flag is set. Each attempt clears
		// the step log, so only the last attempt's steps remain.
		for (int connectCount = 1; connectCount <= 5 && !TimesupFlag_cfg; connectCount++) {
			Log.d(TAG, ">>> CONNECT Count: " + connectCount);
			if (TimesupFlag_cfg) {
				break;
			}
			stepInfo.delete(0, stepInfo.length());
			hint.delete(0, hint.length());
			stepNum = 0;

			// 9 s join timeout, and restoreHomeAP true so an existing link to the device AP is not
			// taken as done.
			if (!connect_specific_SSID(DEVICE_SOFT_AP_SSID, null, DEVICE_SOFT_AP_WIFI_SECURITY,
					DEVICE_SOFT_AP_PASSWORD, 9, true, connectCount)) {
				Log.e(TAG, "retry (" + connectCount + ") to connect soft AP: " + DEVICE_SOFT_AP_SSID);
				continue;
			}

			// wait until the soft AP has given us a DHCP lease
			int checkCount = 0;
			int dhcpRetry = 0;
			// Up to 20 checks, each waiting up to 30 × 250 ms = 7.5 s for a link plus 500 ms. The
			// phone reconnects after every second failed check. After 20 checks control falls
			// through with whatever the last check saw.
			while (dhcpRetry < 20) {
				checkCount++;
				int waitCount = 0;
				while (waitCount < 30 && !isWiFiConnect()) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitCount++;
				}
				Log.d(TAG, "===========(soft AP)checkConnected: " + checkCount + "-" + (waitCount + 1) + " ===========");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				dhcpInfo = wifiManager.getDhcpInfo();
				softAp_bssid = wifiManager.getConnectionInfo().getBSSID();
				Log.e(TAG, "softAp bssid: " + softAp_bssid);
				// A lease is usable when DNS, gateway, server and own address are all nonzero and
				// the BSSID is non-empty and not all zeros.
				if (softAp_bssid != null) {
					if (dhcpInfo.dns1 != 0 && dhcpInfo.gateway != 0 && dhcpInfo.serverAddress != 0
							&& dhcpInfo.ipAddress != 0 && softAp_bssid.length() > 0
							&& !softAp_bssid.equals("00:00:00:00:00:00")) {
						Log.i(TAG, "DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
						Log.i(TAG, "Server IP: " + IntegerLE2IPStr(dhcpInfo.serverAddress));
						Log.i(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
						Log.i(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
						Log.i(TAG, "Subnet Mask: " + IntegerLE2IPStr(dhcpInfo.netmask));
						// The lease is accepted only when both the BSSID and the IP differ from
						// the home network's. The same IP under a new BSSID means the address has
						// not been renewed yet, so checking goes on.
						if (!homeApBssid.equals(softAp_bssid) && homeApIp != dhcpInfo.ipAddress) {
							break;
						}
						if (!homeApBssid.equals(softAp_bssid) && homeApIp == dhcpInfo.ipAddress) {
							Log.d(TAG, "check renew IP!!!!!");
						}
					} else {
						Log.w(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
						Log.w(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
						Log.w(TAG, "softAp_bssid:" + softAp_bssid + "(" + softAp_bssid.length() + ")");
					}
				} else {
					Log.d(TAG, "softAp_bssid is null");
				}
				dhcpRetry++;
				if (dhcpRetry % 2 == 0) {
					wifiManager.reconnect();
					Log.e(TAG, "reconnect for DHCP lease IP");
				}
			}

			// Quotes are stripped so the "@RSC" prefix test below works on the bare SSID.
			String ssid = wifiManager.getConnectionInfo().getSSID();
			if (ssid.indexOf("\"") == 0) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			String connectedBssid = AppSettings.appKey;
			if (connectedBssid == null) {
				Log.e(TAG, "SCCtlOps.ConnectedBSSID is null");
			} else if (!connectedBssid.equals(softAp_bssid) && ssid.indexOf("@RSC") == 0) {
				if (softAp_bssid == null) {
					Log.e(TAG, "softAp BSSID is null");
				} else {
					Log.d(TAG, "Soft AP:" + wifiManager.getConnectionInfo().getSSID());
					Log.d(TAG, "DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
					Log.d(TAG, "DNS 2: " + IntegerLE2IPStr(dhcpInfo.dns2));
					Log.d(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
					Log.d(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
					Log.d(TAG, "Lease Time: " + dhcpInfo.leaseDuration);
					Log.d(TAG, "Subnet Mask: " + IntegerLE2IPStr(dhcpInfo.netmask));
					Log.d(TAG, "Server IP: " + IntegerLE2IPStr(dhcpInfo.serverAddress));
					Log.d(TAG, "softAp bssid: " + softAp_bssid);
					int serverAddress = dhcpInfo.serverAddress;
					if (serverAddress == 0) {
						// fall back to the fixed address of the device soft AP
						serverAddress = 267692224;
					}

					Log.d(TAG, "!!!!!!!!!!!!!!!3. send profile");
					Log.i(TAG, "Send: " + AppSettings.serverUrl + " BSSID:" + AppSettings.appKey);
					// Tells the handler thread that the device AP is joined, before the blocking
					// send.
					Message msg = Message.obtain();
					msg.what = CHANGE_CONFIG_STATUS;
					msg.arg1 = R.string.config_connect_soft_ap_success;
					handler.sendMessage(msg);
					// Sends the home SSID, password, BSSID and PIN to the device at the DHCP
					// server address. Any non-empty reply counts as success.
					softApResponse = SCLib.softAP_cmd_send(AppSettings.serverUrl, AppSettings.deviceId,
							AppSettings.appKey, defaultPINcode, serverAddress, softAp_bssid, 0);
					Log.d(TAG, "Send: " + AppSettings.serverUrl + " BSSID:" + AppSettings.appKey + " "
							+ defaultPINcode + " " + serverAddress + " " + softAp_bssid);
					Log.d(TAG, "sData: " + softApResponse);
					// For a reply that isOldConfig rejects, the broadcast library is shut down,
					// since StartConfig then waits for network and queries registration instead.
					if (softApResponse.length() > 0) {
						if (!isOldConfig(softApResponse)) {
							SCLib.rtk_sc_exit();
							Log.d(TAG, "new config mode, exit simple config!");
						}
						ret = 1;
						break;
					}
					// An empty reply marks this attempt as failed to send. The next attempt, if
					// any, starts over.
					ret = -2;
					Log.e(TAG, "softAP_cmd_send FAIL !!!");
				}
			} else {
				Log.e(TAG, "The connected AP is remote AP(" + wifiManager.getConnectionInfo().getSSID() + ")!!! "
						+ AppSettings.appKey + " v.s. " + softAp_bssid);
			}
		}

		long endTime = System.currentTimeMillis();
		long spendTime;
		// If the clock moved back, the elapsed time is taken as endTime plus the remaining
		// distance from startTime to Long.MAX_VALUE. It is used only for the log line.
		if (endTime >= startTime) {
			spendTime = endTime - startTime;
		} else {
			spendTime = endTime + (Long.MAX_VALUE - startTime);
		}
		Log.d(TAG, "====================Configure_softAP End================ spend " + spendTime / 1000L);
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Only the eye icon is routed here. Other views keep their own listeners.
		if (v.getId() == R.id.wifi_edit) {
			togglePassword();
		}
	}

	/**
	 * Flips isChecked, then sets the icon and the input type together. A visible password shows
	 * the open eye and uses the visible-password variation. A hidden one shows the slashed eye and
	 * masks input.
	 */
	private void togglePassword() {
		if (isChecked) {
			isChecked = false;
			mShowPassword.setIcon("fa-eye-slash");
		} else {
			isChecked = true;
			mShowPassword.setIcon("fa-eye");
		}

		int inputtype = InputType.TYPE_CLASS_TEXT;
		if (isChecked) {
			inputtype |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		} else {
			inputtype |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		mEtPassword.setInputType(inputtype);
	}

	/**
	 * Puts the controls in running state. mConfigStatus true makes onPrepareOptionsMenu disable
	 * the scan item after invalidateOptionsMenu. The blocking work then starts on a new thread.
	 */
	public final void readyConfig() {
		bCancelConfig = false;
		pgBar.setVisibility(View.VISIBLE);
		mEtPassword.setEnabled(false);
		mBtnConfig.setText(R.string.stop_config);
		mBtnConfig.setOnClickListener(stopConfig);
		if (ConfigMode.NORMAL_CONFIG_MODE.equals(configMode)) {
			configResult.setText(R.string.cancel_config_status);
		} else if (ConfigMode.SOFT_AP_MODDE.equals(configMode)) {
			configResult.setText(getString(R.string.config_connect_soft_ap, DEVICE_SOFT_AP_SSID));
		}
		mConfigStatus = true;
		getContext().invalidateOptionsMenu();
		// is8266MCU decides which config runnable is started.
		if (!is8266MCU) {
			new Thread(simpleconfig).start();
		} else {
			new Thread(config_8266).start();
		}
	}

	/**
	 * Cancels a run from the UI thread. The controls are reset first, then the button is hidden
	 * and the progress shown while StopConfigThread2 runs. The SET_BUTTON_CLICKABLE case restores
	 * the button.
	 */
	public final void stopConfig() {
		Log.d(TAG, "stop config");
		mBtnConfig.setText(R.string.start_config);
		mBtnConfig.setOnClickListener(startConfig);
		pgBar.setVisibility(View.INVISIBLE);
		mEtPassword.setEnabled(true);
		configResult.setText(R.string.quit_config_status);
		mConfigStatus = false;
		getContext().invalidateOptionsMenu();
		// Closing the UDP socket makes the blocking send and receive threads started by
		// SendBrokerToDevice fail out.
		if (socket != null && !socket.isClosed()) {
			socket.close();
		}
		// The stop flag is set before the library is stopped, so the wait loops in
		// Configure_action and connect_specific_SSID end on their next check.
		if (!is8266MCU) {
			TimesupFlag_cfg = true;
			SCLib.rtk_sc_stop();
			SCLib.SoftAP_ss_close();
			new SoftApCloseThread(this).start();
		}
		// Set last, after the stop calls, and read by every loop in StartConfig and the TCP
		// receive loops.
		bCancelConfig = true;
		mBtnConfig.setClickable(false);
		mBtnConfig.setVisibility(View.INVISIBLE);
		pgBar.setVisibility(View.VISIBLE);
		new StopConfigThread2(this).start();
	}

	/**
	 * TCP handshake with the manage server. It opens a socket, sends cmd 42 with the home SSID and
	 * password, waits for the device ID, fetches the work server, sends cmd 43 with the server
	 * config, and waits for device info. The finally block always closes the streams and socket.
	 */
	private void startServerTransfer() {
		Log.d(TAG, "startServerTransfer");
		getActivity().runOnUiThread(new ConfigConnectResultRunnable(this));

		isSocketInit = false;
		isTimeOut = false;
		// A 30-second monitor; update() is called after each step that makes progress. The
		// isTimeOut flag is checked by initTcpSocket to stop retrying.
		tcpSocketTimeout = new AppMonitor(30 * 1000);
		tcpSocketTimeout.setOnTimeOutListener(new ConfigTimeOutListener(this));
		tcpSocketTimeout.update();
		int ret;

		try {
			ret = initTcpSocket();
			if (ret != 0) {
				Log.d(TAG, "[CFG]socket init failed");
				stepNum++;
				stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed5));
				hint.delete(0, hint.length());
				hint.append(getString(R.string.hint5));
				jumpToConfigFailed();
				return;
			} else {
				stepNum++;
				stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess5));
				hint.delete(0, hint.length());
			}

			// A JsonException only leaves keys out. The message is sent with whatever was put.
			JsonObject init_tcp_apiresult = new JsonObject();
			try {
				init_tcp_apiresult.put("cmd", "42");
				init_tcp_apiresult.put("wifiname", comparedSSID);
				init_tcp_apiresult.put("password", mEtPassword.getText().toString());
			} catch (JsonException e) {
				e.printStackTrace();
			}

			// On a send failure, tcpSendInfo has already retried once on a new socket, so a
			// nonzero result ends the handshake.
			ret = tcpSendInfo(init_tcp_apiresult.toString().getBytes());

			if (ret != 0) {
				jumpToConfigFailed();
				return;
			}
			tcpSocketTimeout.update();

			// -2 means the receive loop stopped on cancel or on the stop flag. Then only the
			// monitor is stopped, with no failure message.
			if ((ret = tcpReceiveCfgInfo()) != -2) {
				if (ret == -1) {
					Log.d(TAG, "[CFG]receive cfg info, init failed");
					jumpToConfigFailed();
					return;
				}
			} else {
				Log.d(TAG, "[CFG]receive cfg info, canceled");
				tcpSocketTimeout.removeCallbacks();
				return;
			}
			tcpSocketTimeout.update();

			// Runs the lookup synchronously on this thread and then builds the config.
			// getServerConfig has already posted the failure message when it returns null.
			getServerAddress(currentDeviceID, clientId);
			byte[] serverConfig = getServerConfig();
			if (serverConfig == null) {
				Log.d(TAG, "[CFG]work server fetch error");
				return;
			}
			// The payload is "{\"cmd\":\"43\"," followed by the serverConfig bytes and a closing
			// brace. Example: serverConfig "cfg:{...}" gives {"cmd":"43",cfg:{...}}.
			byte[] apiRequest1 = ("{\"cmd\":\"43\",").getBytes();
			byte[] apiRequest2 = new byte[serverConfig.length + apiRequest1.length + 1];
			System.arraycopy(apiRequest1, 0, apiRequest2, 0, apiRequest1.length);
			System.arraycopy(serverConfig, 0, apiRequest2, apiRequest1.length, serverConfig.length);
			apiRequest2[apiRequest2.length - 1] = '}';

			ret = tcpSendInfo(apiRequest2);
			if (ret != 0) {
				jumpToConfigFailed();
				return;
			}
			tcpSocketTimeout.update();
			// -2 here is logged as a cancel, but control still reaches removeCallbacks and the
			// finally block.
			if ((ret = tcpReceiveDeviceInfo()) != -2) {
				if (ret == -1) {
					Log.d(TAG, "[CFG]receive device info, init failed");
					jumpToConfigFailed();
					return;
				}
			} else {
				Log.d(TAG, "[CFG]receive device info, canceled config");
			}
			tcpSocketTimeout.removeCallbacks();
		} finally {
			stopServerTransfer();
		}
	}

	/**
	 * Builds the config the device needs: home Wi-Fi, two schedule servers resolved by DNS on port
	 * 80, the MQTT work server and the firmware path, serialised and prefixed with "cfg:". On
	 * failure it returns null after posting GET_WORK_SERVER_FAIL or _ERROR and logging step 7 as
	 * failed.
	 */
	public final byte[] getServerConfig() {
		JsonObject main_result = new JsonObject();
		synchronized (finishGetWorkServer) {
			String SDomain;
			String SIp;
			int SPort;
			try {
				JsonObject wifi_cfg = new JsonObject();
				wifi_cfg.put("ssid", mTvSSID.getText().toString());
				wifi_cfg.put("passwd", mEtPassword.getText().toString());

				JsonObject server1 = new JsonObject();
				SDomain = AppConfig.config_defaultManageServerURI;
				// A failed DNS lookup throws UnknownHostException, which the catch below turns
				// into GET_WORK_SERVER_FAIL and null.
				SIp = InetAddress.getByName(SDomain).getHostAddress();
				SPort = 80;
				server1.put("domain", SDomain);
				server1.put("ip", SIp);
				server1.putInt("port", SPort);

				JsonObject server2 = new JsonObject();
				SDomain = AppConfig.config_defaultBackupManageServerURI;
				SIp = InetAddress.getByName(SDomain).getHostAddress();
				SPort = 80;
				server2.put("domain", SDomain);
				server2.put("ip", SIp);
				server2.putInt("port", SPort);

				JsonObject work_server = new JsonObject();
				// False means getServerAddress never started, so there is no work server to send.
				if (!startGetServerAddress) {
					Log.d(TAG, "get work server ip failed");
					handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
					stepNum++;
					stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
					hint.delete(0, hint.length());
					return null;
				}

				// A nonzero error_code means the server answered with a rejection, so the ERROR
				// message shows its text. Zero means no usable answer, so FAIL is posted.
				if (work_server_ip == null) {
					Log.d(TAG, "work server ip is null");
					Message msg = Message.obtain();
					msg.what = CHANGE_CONFIG_STATUS;
					msg.arg1 = R.string.config_get_work_server_failed;
					handler.sendMessage(msg);
					if (error_code != 0) {
						handler.sendEmptyMessage(GET_WORK_SERVER_ERROR);
						stepNum++;
						stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
						hint.delete(0, hint.length());
						return null;
					} else {
						handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
						stepNum++;
						stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
						hint.delete(0, hint.length());
						return null;
					}
				} else {
					stepNum++;
					stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess7));
					Message msg = Message.obtain();
					msg.what = CHANGE_CONFIG_STATUS;
					msg.arg1 = R.string.config_get_work_server_success;
					handler.sendMessage(msg);
				}
				work_server.put("domain", work_server_domain);
				work_server.put("ip", work_server_ip);
				work_server.putInt("port", work_server_port);
				work_server.put("mqtt_username", work_server_userId);
				work_server.put("mqtt_password", work_server_password);
				Log.d(TAG, "[CFG]work ip is " + work_server_ip);

				JsonObject ota_cfg = new JsonObject();
				String fwPath = "/firmware/trst.bin";
				ota_cfg.put("fw_path", fwPath);

				JsonArrayUtils server_list = new JsonArrayUtils();
				server_list.values.add(server1);
				server_list.values.add(server2);

				main_result.put("wifi_cfg", wifi_cfg);
				main_result.put("schedule_server", server_list);
				main_result.put("mqtt_server", work_server);
				main_result.put("ota_cfg", ota_cfg);
			} catch (Exception e) {
				Log.e(TAG, "exception: " + e.toString());
				handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
				stepNum++;
				stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
				hint.delete(0, hint.length());
				return null;
			}
			// Guards against an object that ended up with no keys.
			if (main_result.toString().equals("{}")) {
				handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
				stepNum++;
				stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
				hint.delete(0, hint.length());
				return null;
			}
		}
		// Example: a 100-byte JSON text gives a 104-byte array starting with 'c', 'f', 'g', ':'.
		byte[] mainBytes = main_result.toString().getBytes();
		byte[] cfg = new byte[mainBytes.length + 4];
		cfg[0] = 'c';
		cfg[1] = 'f';
		cfg[2] = 'g';
		cfg[3] = ':';
		System.arraycopy(mainBytes, 0, cfg, 4, mainBytes.length);
		return cfg;
	}

	/**
	 * Asks a server for the device's broker. It returns true only after a 200 reply with
	 * error_code 0 has been parsed and stored in the work_server fields and AppConfig. Any
	 * exception, a missing key or a non-200 reply gives false.
	 */
	private boolean getWorkServer(String did, String uid, String server_uri) {
		try {
			String key = "";
			try {
				key = AccessBase.getKey();
			} catch (GetResultFromAPIFailedException e) {
				e.printStackTrace();
			} catch (GetResultFromAPIErrorException e) {
				e.printStackTrace();
			}
			// Both API exceptions are only printed, leaving key empty, so the call ends here
			// without a request.
			if (key.equals("")) {
				return false;
			}
			// The parameters are appended without URL encoding, so IDs and keys go into the query
			// string exactly as given.
			String params = "?devId=" + did + "&clientId=" + uid + "&key=" + key;
			String url = "http://" + server_uri + "/example-server-rest/api/app/register" + params;
			URL path = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			Log.d(TAG, "[CFG]get work server from " + server_uri + ", responds=" + conn.getResponseCode());
			// Connect and read timeouts of 5 s each bound one call. A second getResponseCode call
			// reuses the same response.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				byte[] data = Utils.readStream(is);
				String json = new String(data);
				Log.d(TAG, "[CFG]json=" + json);
				JsonObject jsonObject = new JsonObject(json);
				error_code = jsonObject.getInt("error_code");
				// error_code is kept in the field even on success, so getServerConfig can tell a
				// rejection from a failed request.
				if ((error_code) == 0) {
					JsonObject broker = jsonObject.getJsonObject("broker");
					int port = broker.getInt("port");
					int id = broker.getInt("id");
					String domain = broker.get("domainName").toString();
					long time = broker.getLong("updateDate");
					String ip = broker.get("ip").toString();
					String enc_username = broker.optString("mqtt_username");
					String enc_password = broker.optString("mqtt_password");
					// The MQTT user name is stored decrypted, the password in its encrypted form,
					// both keyed by the broker IP. A null encrypted password is stored as an empty
					// string.
					work_server_userId = AppEncryptor.decrypt(enc_username);
					work_server_password = AppEncryptor.decrypt(enc_password);
					device_add_time = time;
					if (enc_username == null) {
						Log.d(TAG, "[CFG]mqtt_username is null");
					}
					if (enc_password == null) {
						Log.d(TAG, "[CFG]mqtt_password is null");
						enc_password = "";
					}
					// The server fields are assigned after AppConfig is written, so they are only
					// set once parsing has succeeded.
					AppConfig.getAppConfig(mContext).setServerUserId(ip, work_server_userId);
					AppConfig.getAppConfig(mContext).setServerPassword(ip, enc_password);
					AppConfig.getAppConfig(mContext).setServerId(ip, id);
					work_server_domain = domain;
					work_server_ip = ip;
					work_server_port = port;
					return true;
				} else {
					error_message = jsonObject.get("error_message").toString();
					Log.d(TAG, "[CFG]error_code = " + error_code + ", error_messgae: " + error_message);
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getWorkServer exception: " + e.toString());
			return false;
		}
	}

	/**
	 * Connects to the manage server on port 9503. There is a 1 s initial pause, then up to 40
	 * attempts with 200 ms after each failure. It stops early once isTimeOut is set and returns 0
	 * on success, -1 otherwise.
	 */
	private int initTcpSocket() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		InetAddress serverAddress;
		int i = 0;
		while (i < 40) {
			if (isTimeOut) {
				Log.d(TAG, "time out");
				break;
			} else {
				Log.d(TAG, "initTcpSocket " + i + " times");
				try {
					serverAddress = InetAddress.getByName(AppConfig.getAppConfig(mContext).getManageServerURI());
					// The 10-second read timeout makes blocking reads throw
					// SocketTimeoutException, which the receive loops treat as a reason to read
					// again.
					serverTransferSocket = new Socket(serverAddress, 9503);
					serverTransferSocket.setSoTimeout(10 * 1000);
					isSocketInit = true;
					Log.d(TAG, "i = " + i + ". Create socket, total sleep time: " + i * 200 + "ms");
					return 0;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "Exception : ", e);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			i++;
		}
		return -1;
	}

	/**
	 * Used only after a failed send. It makes 10 attempts with a 400 ms pause before each, ignores
	 * isTimeOut and leaves isSocketInit unchanged.
	 */
	private int reCreateTcpSocket() {
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			InetAddress serverAddress;
			try {
				serverAddress = InetAddress.getByName(AppConfig.getAppConfig(mContext).getManageServerURI());
				serverTransferSocket = new Socket(serverAddress, 9503);
				serverTransferSocket.setSoTimeout(10 * 1000);
				Log.d(TAG, "i = " + i + ". Create socket, total sleep time: " + i * 400 + "ms");
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Writes the whole array. On an IOException it opens a fresh socket and retries once,
	 * returning 0 on either success and -1 otherwise.
	 */
	private int tcpSendInfo(byte[] info) {
		try {
			os = serverTransferSocket.getOutputStream();
			os.write(info);
			Log.d(TAG, "[CFG]send info ok: " + info.length + " bytes");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "[CFG]send info error");
			if (reCreateTcpSocket() == 0) {
				try {
					os = serverTransferSocket.getOutputStream();
					os.write(info);
					Log.d(TAG, "[CFG]send info ok: " + info.length + " bytes");
					return 0;
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.d(TAG, "[CFG]send info error");
				}
			}
			Log.d(TAG, "reCreate socket failed!");
			return -1;
		}
		return 0;
	}

	/**
	 * Reads device status replies. Returns 0 on a reply with result "ok" (after posting
	 * SET_DEVICE_BROKER_SUCCESS), -1 on end of stream or a non-timeout IO error, -2 on cancel.
	 * Timeouts and unparsable replies keep it reading.
	 */
	private int tcpReceiveDeviceInfo() {
		try {
			pw = new PrintWriter(serverTransferSocket.getOutputStream(), true);
			is = serverTransferSocket.getInputStream();
			dis = new DataInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			stepNum++;
			stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed8));
			hint.delete(0, hint.length());
			return -1;
		}
		while (!bCancelConfig) {
			try {
				// Each read is parsed as one complete JSON text of at most 1024 bytes, so a reply
				// split across reads fails to parse and is skipped.
				byte[] recv_buf = new byte[1024];
				int recvLen = dis.read(recv_buf);
				if (recvLen < 0) {
					return -1;
				}
				String recvMsg = new String(recv_buf, 0, recvLen, "utf-8");
				JsonObject apiresult = new JsonObject(recvMsg);
				String result = apiresult.get("result").toString();
				// Battery, signal and version are kept from every parsed reply, even when result
				// is not "ok".
				battery = apiresult.optInt("battery_cap", -10);
				wifiSignal = apiresult.optInt("wifi_rssi", 0);
				version=apiresult.optString("version");
				Log.d(TAG, "[CFG]receive device info ok: " + recvMsg);
				// The success message goes to TreadMsgHandler, so MessageHandler builds the
				// Deviceinfo from the fields set above.
				if (result != null && result.equals("ok")) {
					stepNum++;
					stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess8));
					Message msg = SCLib.TreadMsgHandler.obtainMessage(SET_DEVICE_BROKER_SUCCESS);
					SCLib.TreadMsgHandler.sendMessage(msg);
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive device info error");
				// A read timeout is treated as no data yet, so the loop keeps reading until
				// cancel, a reply or another error.
				if (!(e instanceof SocketTimeoutException)) {
					return -1;
				}
			} catch (JsonException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive device info error");
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive device info error");
			}
		}
		return -2;
	}

	/**
	 * Waits for the device ID. The first parsable reply containing deviceId sets currentDeviceID
	 * and the stop flag and returns 0. It returns -1 on end of stream or a non-timeout error, and
	 * -2 when canceled or when the stop flag was already set.
	 */
	private int tcpReceiveCfgInfo() {
		try {
			pw = new PrintWriter(serverTransferSocket.getOutputStream(), true);
			is = serverTransferSocket.getInputStream();
			dis = new DataInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			stepNum++;
			stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed6));
			hint.delete(0, hint.length());
			return -1;
		}
		while (!bCancelConfig) {
			try {
				// A stop flag that is already set (by an ACK or by stopConfig) ends the wait with
				// -2, which startServerTransfer treats as a cancel.
				if (TimesupFlag_cfg) {
					break;
				}
				byte[] recv_buf = new byte[1024];
				int recvLen = dis.read(recv_buf);
				if (recvLen < 0) {
					return -1;
				}
				String recvMsg = new String(recv_buf, 0, recvLen, "utf-8");
				JsonObject apiresult = new JsonObject(recvMsg);
				// A reply without deviceId throws and is skipped like any other parse failure.
				String deviceID = apiresult.get("deviceId").toString();
				currentDeviceID = deviceID;
				TimesupFlag_cfg = true;
				Log.d(TAG, "[CFG]receive cfg ok: " + recvMsg);
				stepNum++;
				stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess6));
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive cfg error");
				if (!(e instanceof SocketTimeoutException)) {
					return -1;
				}
			} catch (JsonException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive cfg error");
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.d(TAG, "[CFG]receive cfg error");
			}
		}
		return -2;
	}

	/**
	 * Closes every stream and the socket that is non-null. The fields are not cleared, so a later
	 * call closes the same objects again and prints any IOException.
	 */
	public final void stopServerTransfer() {
		if (pw != null) {
			pw.close();
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (os != null) {
			try {
				os.close();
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
		if (serverTransferSocket != null) {
			try {
				serverTransferSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the lock for the whole lookup, so getServerConfig cannot read the work_server fields
	 * half set. The flag is raised first, so waiters learn that the lookup has begun. There are up
	 * to three tries, each after 1 s. The first argument is sent as devId and the second as
	 * clientId.
	 */
	public final void getServerAddress(String SSID, String SPhone) {
		synchronized (finishGetWorkServer) {
			startGetServerAddress = true;
			Log.d(TAG, "[CFG]start to get work server");
			// Worst case is about 3 × (1 s + up to 10 s of HTTP timeouts), roughly 33 s, with the
			// lock held.
			for (int i = 0; i < 3; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (getWorkServer(SSID, SPhone, AppConfig.config_defaultManageServerURI)) {
					Log.d(TAG, "get work server successful");
					return;
				} else {
					Log.d(TAG, "[CFG]fail to get work IP from main server " + (i + 1) + " times");
				}
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Main entry of a config run. It blocks for many seconds with sleeps, Wi-Fi joins and network
	 * calls, then posts results or opens ConfigSuccessFragment. Ending early on bCancelConfig is
	 * what lets stopConfig abandon it.
	 */
	@SuppressLint("StringFormatInvalid")
	public void StartConfig() {
		
		Log.d(TAG, "[CFG]start config" + ", IsOpenNetwork: "
				+ AppSettings.debugMode + ", ConnectedSSID="
				+ AppSettings.serverUrl + ", ConnectedBSSID="
				+ AppSettings.appKey);

		WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// getSSID may return the name in quotes. Both quotes are stripped so it matches saved
		// names and the value sent to the device.
		comparedSSID = wifiInfo.getSSID();
		comparedBSSID = wifiInfo.getBSSID();
		Log.d(TAG, "comparedBSSID is " + comparedBSSID);
		if (comparedSSID.startsWith("\"") && comparedSSID.endsWith("\"")) {
			comparedSSID = comparedSSID.substring(1, comparedSSID.length() - 1);
		}
		
		// Finds the saved entry for the current network (same SSID and network id) and maps its
		// key management to a code: WPA_PSK "2", WPA_EAP "3", IEEE8021X "1", NONE "0". With no
		// match it stays null.
		if (ConfigMode.SOFT_AP_MODDE.equals(configMode)) {
			wifiSecurity = null;
			for (WifiConfiguration conf : wifiMan.getConfiguredNetworks()) {
				String nameWifi = conf.SSID;
				if (nameWifi.startsWith("\"") && nameWifi.endsWith("\""))
					nameWifi = nameWifi.substring(1, nameWifi.length() - 1);

				if (!nameWifi.equals(comparedSSID)) {
					continue;
				} else if (wifiInfo.getNetworkId() == conf.networkId) {
					if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
						wifiSecurity = "2";
						wifiSecurity = "2";
					} else if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
						wifiSecurity = "3";
					} else if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
						wifiSecurity = "1";
					} else if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
						wifiSecurity = "0";
					}
					break;

				}

			}
		}

		// The else branch copies the current SSID, BSSID and typed password into AppSettings and
		// saves them through fileOps, so onResume can refill the password next time.
		if (AppSettings.deviceId != null && AppSettings.serverUrl == comparedSSID) {
		} else {
			// Update Connection, might changed from EditText
			AppSettings.serverUrl = comparedSSID;
			AppSettings.appKey = wifiInfo.getBSSID();
			AppSettings.deviceId = mEtPassword.getText().toString();
			Log.d(TAG, String.format("[CFG]ssid:%s", comparedSSID));
			/*
			 * add / remove / modify ssid from file
			 */
			fileOps.UpdateSsidPasswdFile();

		}

		
		// A null password is sent to the library as an empty string.
		String pin = AppSettings.deviceId;
		if (pin == null)
			SCLib.rtk_sc_set_password("");
		else
			SCLib.rtk_sc_set_password(pin);

		int ret = -1;

		// Both stop flags are cleared before either mode starts, so leftovers from an earlier run
		// do not end the new waits at once.
		bCancelConfig = false;
		TimesupFlag_cfg = false;

		switch (configMode) {
			// In normal mode, a result of 1 means the ACK path in MessageHandler has taken over,
			// so this method just returns. A cancel returns quietly. Any other code falls to the
			// failure handling at the end.
			case NORMAL_CONFIG_MODE:
				isSoftApMode = false;
				ret = Configure_action();
				if (bCancelConfig)
					return;
				Log.d(TAG, "config result: " + ret);
				if (ret == 1) {
					return;
				}
				break;

			// Soft AP mode resets its per-run flags, marks soft AP configuring in AppContext and
			// runs the blocking join-and-send.
			case SOFT_AP_MODDE:
				isSoftApMode = true;
				isStep2Failed = false;
				reconnectHomeWifiResult = false;
				softAPSuccessACK = false;
				AppContext.softApConfiguringFlag = true;
				ret = Configure_softAP_action();
				Log.d(TAG, "soft ap config result:" + ret);
				Log.d(TAG, "home ap SSID: " + comparedSSID + ", security: " + wifiSecurity);
				Message msg = Message.obtain();
				msg.what = CHANGE_CONFIG_STATUS;
				// The step log and status text depend on ret. isOldConfig(softApResponse) picks
				// the message variant. An empty response counts as old, so -1 with no reply uses
				// the wording that names the home SSID.
				switch (ret) {
					case -1: // config failed
						stepNum++;
						stepInfo.append(stepNum + getString(R.string.stepInfoFailed1, DEVICE_SOFT_AP_SSID));
						hint.delete(0, hint.length());
						hint.append(getString(R.string.hint1));
						if (!this.isOldConfig(softApResponse))
							msg.obj = getString(R.string.config_connect_soft_ap_failed1);
						else
							msg.obj = getString(R.string.config_connect_soft_ap_failed, comparedSSID);
						break;
					case 1: // config success
						stepNum++;
						stepInfo.append(stepNum + getString(R.string.stepInfoSuccess1, DEVICE_SOFT_AP_SSID));
						stepNum++;
						stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess2));
						if (!this.isOldConfig(softApResponse))
							msg.obj = getString(R.string.config_send_wifi_info_to_device_success1);
						else
							msg.obj = getString(R.string.config_send_wifi_info_to_device_success, comparedSSID);
						break;
					case -2: // send failed
						stepNum++;
						stepInfo.append(stepNum + getString(R.string.stepInfoSuccess1, DEVICE_SOFT_AP_SSID));
						isStep2Failed = true;
						stepNum++;
						stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed2));
						hint.delete(0, hint.length());
						if (!this.isOldConfig(softApResponse))
							msg.obj = getString(R.string.config_send_wifi_info_to_device_failed1);
						else
							msg.obj = getString(R.string.config_send_wifi_info_to_device_failed, comparedSSID);
						break;
				}

				handler.sendMessage(msg);
				// For a reply that isOldConfig rejects, success waits up to 60 × 500 ms = 30 s for
				// the ping host before starting queryRegister. Any other result goes straight to
				// the failure screen.
				if (!this.isOldConfig(softApResponse)) {
					if (ret == 1) {
						for (int i = 0; i < 60; i++) {
							if (bCancelConfig) {
								return;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (AppContext.pingServerResult(ConfigStep3Fragment.PING_HOST)) {
								Log.d(TAG, "network is ok");
								break;
							}
						}
						Log.d(TAG, "start query device register info");
						new Thread(queryRegister).start();
						return;
					} else {
						BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class, null);
						return;
					}
				} else {
					Log.d(TAG, "re-connect to home AP");
					// Rejoins the home network with the typed password: attempts numbered 0
					// through 10, each with a 15-second timeout and restoreHomeAP false.
					int connectionRetryCount =0;
					while(true){
						if (connect_specific_SSID(comparedSSID, comparedBSSID, wifiSecurity , mEtPassword.getText().toString(), 15, false, connectionRetryCount)) {
							reconnectHomeWifiResult = true;
							break;
						}
						if(connectionRetryCount >= 10){
							break;
						}
						connectionRetryCount++;
					}
					Log.d(TAG, "re-connect to home AP end");
					if (bCancelConfig) {
						return;
					}
					Message msg_reconnect_home_ap = Message.obtain();
					msg_reconnect_home_ap.what = CHANGE_CONFIG_STATUS;
					if (reconnectHomeWifiResult) {
						// stepNum equals 2 only when the join and send steps were both logged as
						// successful, so step 3 is appended once and in order.
						if (stepNum == 2 && !isStep2Failed) {
							stepNum++;
							stepInfo.append("\n" + stepNum
									+ getString(R.string.stepInfoSuccess3, comparedSSID));
						}
						if (ret == 1) {
							msg_reconnect_home_ap.arg1 = R.string.config_connect_home_ap_success;
						} else {
							msg_reconnect_home_ap.obj = getString(
									R.string.config_connect_home_ap_success_config_failed, comparedSSID);
						}

					} else {
						stepNum++;
						stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed3, comparedSSID));
						hint.delete(0, hint.length());
						hint.append(getString(R.string.hint3));
						msg_reconnect_home_ap.obj = getString(R.string.config_connect_home_ap_failed, comparedSSID);
					}
					handler.sendMessage(msg_reconnect_home_ap);

					// wait for connectivity manager bring up connection and a valid DHCP lease
					for(int x=0; x<100; x++){
						if(bCancelConfig){
							return ;
						}
						// Each of up to 100 rounds waits up to about 10 s (101 × 100 ms) for a
						// link. The round ends the wait once the lease has nonzero DNS, gateway,
						// server and own address and a real BSSID; otherwise it forces a
						// reconnect.
						int connectedRetryCount=0;
						while(true){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if(isWiFiConnect()){
								break;
							}
							connectedRetryCount ++;
							if(connectedRetryCount > 100){
								break;
							}
						}
						Log.d(TAG, "checkConnected: "+(x+1)+"-"+connectedRetryCount);
						WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
						DhcpInfo infoLoca = wifiManager.getDhcpInfo();
						String homeAP_bssid = wifiManager.getConnectionInfo().getBSSID();
						if(homeAP_bssid != null){
							if(infoLoca.dns1 != 0
									&& infoLoca.gateway != 0
									&& infoLoca.serverAddress != 0
									&& infoLoca.ipAddress != 0
									&& homeAP_bssid.length() > 0
									&& !homeAP_bssid.equals("00:00:00:00:00:00")){
								break;
							}
						}else {
							Log.e(TAG, "homeAP_bssid is null");
						}
						wifiManager.reconnect();
					}

					if (bCancelConfig) {
						return;
					}
					// wait for config result ok or timeout
					if (ret == 1) {
						int i = 0;
						do {
							try {
								Thread.sleep(1000);
								// i is compared before it is incremented, so the timeout fires on
								// the 32nd pass, about 32 s in.
								if (i++ > 30) {
									stepNum++;
									stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed4));
									hint.delete(0, hint.length());
									hint.append(getString(R.string.hint4));
									Log.d(TAG, "waiting result ok time out, config failed");
									BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class,
											null);
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while (!TimesupFlag_cfg && !bCancelConfig);
						return;
					}
				}
				break;
		}
		// Shared failure tail for both modes. A cancel returns without changing screens, so a
		// canceled run does not open the failure screen.
		Log.d(TAG, "config failed");
		if (ret == -99) {
			SCLib.rtk_sc_stop();
		} else if (ret == -11) {
			Log.e(TAG, "Your Speaker is not Found!");
		}
		if (bCancelConfig) {
			return;
		}

		BeadFragmentActivity.class.cast(mContext).ChangeFragment(ConfigSuccessFragment.class, null);
	}

	/**
	 * Requires tcpSocketTimeout to be set, as startServerTransfer does before any call. It stops
	 * the monitor before posting the error so no later timeout fires.
	 */
	public final void jumpToConfigFailed() {
		tcpSocketTimeout.removeCallbacks();
		Message msg = SCLib.TreadMsgHandler.obtainMessage(SET_DEVICE_BROKER_ERROR);
		SCLib.TreadMsgHandler.sendMessage(msg);
	}

	/**
	 * Sends the broker data to the device over UDP. One socket bound to port 8864 with address
	 * reuse is created once and kept in the field. It resolves the target, then starts the sender
	 * and the receiver suited to the device kind.
	 */
	private void SendBrokerToDevice(String targetIP, boolean is8266) {
		Log.d(TAG, "[CFG]SendBrokerToDevice");
		int port = 8864;
		try {

			// Reuse lets a rebind to 8864 succeed while an older socket on that port is still
			// closing.
			if (socket == null) {
				Log.d(TAG, "socket is null, create new socket");
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);

	            socket.bind(new InetSocketAddress(port));
			}

			if (socket.isClosed()) {
				Log.d(TAG, "socket is closed");

			}

		} catch (SocketException e) {
			e.printStackTrace();
			Log.d(TAG, "socket exception: " + e.toString());
			// After a failed create, two more attempts are made 30 ms apart, each building a new
			// socket, and the first that binds is kept.
			for(int i=0;i<2;i++){
				try {
					Thread.sleep(30);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					Log.d(TAG, "socket create exception, create new socket");
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);

					socket.bind(new InetSocketAddress(port));
					break;
				}catch (SocketException ex){
					ex.printStackTrace();
					Log.d(TAG, "socket exception: " + e.toString());
				}
			}

		}

		// An unresolvable target leaves deviceAddress at its previous value, and the send thread
		// still starts.
		try {
			deviceAddress = InetAddress.getByName(targetIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		new Thread(sendUDP).start();
		if (is8266) {
			new Thread(receive8266UDP).start();
		} else {
			// Only the non-8266 receiver gets a 30-second monitor with
			// ConfigConnectTimeoutListener.
			receiveUDPTimeout = new AppMonitor(30 * 1000);
			receiveUDPTimeout.setOnTimeOutListener(new ConfigConnectTimeoutListener(this));
			receiveUDPTimeout.update();
			new Thread(receiveUDP).start();
		}

	}

	/**
	 * Sets the action bar title and subtitle for the add-device screen.
	 */
	private void initActionBar() {
		ActionBar actionbar = getContext().getSupportActionBar();
		actionbar.setTitle(getContext().getString(R.string.add_device));
		actionbar.setSubtitle(getContext().getString(R.string.config_info));
	}

	/**
	 * Refreshes the shown SSID and saved password each time the screen returns. On API 27 and
	 * later it shows the unknown-network note once per process. With an active network it records
	 * the SSID and BSSID in AppSettings for StartConfig.
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("ConfigConnectFragment");
		ConnectivityManager connect = (ConnectivityManager)getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connect.getActiveNetworkInfo();
		wifiInfo = mWifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		Log.d(TAG, "[CFG]ssid = " +ssid);
		// isFirstIn is static, so the note appears once per process, not once per fragment.
		if (Build.VERSION.SDK_INT >= 27 && ssid.equals(UNKNOW_SSID) && isFirstIn) {
			isFirstIn = false;
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.note)
					.setMessage(R.string.unknown_wifi_note)
					.setCancelable(true)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new UnknownSsidDialogListener(this))
					.show();
		}
		if (ssid == null || ssid.equals(UNKNOW_SSID)) {
			mTvSSID.setText(R.string.unknown_wifi);
			mEtPassword.setText("");
		} else {
			// Quote handling depends on the API level: 17 and 18 strip quotes here, 19 and later
			// use WifiConfigHelper.unquoted, and older levels keep the text unchanged.
			if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
				if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 19) {
					ssid = WifiConfigHelper.unquoted(ssid);
				}
			}
			mTvSSID.setText(ssid);
			// Looks up the saved password for this SSID, which the following line reads from
			// AppSettings.token.
			fileOps.ParseSsidPasswdFile(ssid);
			mEtPassword.setText(AppSettings.token);
		}
		// Without an active network the AppSettings values are left unchanged.
		if (ni != null) {
			AppSettings.serverUrl = ssid;
			AppSettings.appKey = wifiInfo.getBSSID();
			Log.d(TAG, "[CFG]ConnectedSSID = " + AppSettings.serverUrl + ", ConnectedBSSID = " + AppSettings.appKey);
		}
	}

	/**
	 * Does nothing when the item is missing or already in the wanted state. Otherwise it sets the
	 * state and dims the icon.
	 */
	private void setItemEnabled(Menu menu, int id, boolean enabled) {
		MenuItem item = menu.findItem(id);
		if (item == null || item.isEnabled() == enabled) {
			return;
		}
		item.setEnabled(enabled);
		if (item.getIcon() != null) {
			Drawable drawable = item.getIcon().mutate();
			// 0x80 is 128 of 255, about half opacity. mutate() keeps the change from spreading to
			// other users of the same drawable.
			drawable.setAlpha(enabled ? 255 : 0x80);
			item.setIcon(drawable);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The scan item stays disabled while a config run is active.
		setItemEnabled(menu, R.id.action_scan, !mConfigStatus);
	}

	@Override
	public void onDestroyOptionsMenu() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow acts as back. Returning false leaves the event open to other handlers.
		final int homeId = android.R.id.home;
		if (item.getItemId() == homeId) {
			getContext().onBackPressed();

		}
		return false;
	}

	/**
	 * Ends the run and releases shared state: the native library exits, the shared AppSettings
	 * connection values are cleared, and the UDP socket closes.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		SCLib.rtk_sc_exit();
		AppSettings.serverUrl = null;
		AppSettings.appKey = null;
		AppSettings.deviceId = null;
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
			}
		}
		// Both flags are set so every worker loop still running ends on its next check.
		bCancelConfig = true;
		TimesupFlag_cfg = true;
		if (mReceiverRegistered) {
			mReceiverRegistered = false;
			this.getContext().unregisterReceiver(mReceiver);
		}
		AppContext.softApConfiguringFlag = false;

	}

	/**
	 * Closes the analytics page opened in onResume.
	 */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("ConfigConnectFragment");
	}

}
