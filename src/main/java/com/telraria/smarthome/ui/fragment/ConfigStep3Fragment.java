/*
 * Runs the third step of adding a device. It hands the home Wi-Fi SSID and password to a device
 * over the device's own soft access point through SCLib. It then asks a management server for the
 * device's MQTT broker, and SendBrokerToDevice starts the UDP send and receive tasks toward the
 * device. StartConfig blocks for long stretches with sleeps: it calls Configure_softAP_action,
 * then either waits for the internet and starts a register query, or rejoins the home network and
 * waits for an acknowledgement. Worker code reaches the views through ConfigMessageHandler
 * messages, and bCancelConfig and TimesupFlag_cfg, polled by most long loops, stop a run. A
 * finished run moves to ConfigSuccessFragment with a Deviceinfo on success and null on failure.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppSettings;
import unnamed.StringHelper;
import unnamed.WifiConfigHelper;
import unnamed.JsonArrayUtils;
import unnamed.QueryRegisterTask;
import unnamed.JsonObject;
import unnamed.SendUdpTask;
import unnamed.SoftApReconnectThread;
import unnamed.StopConfigThread;
import unnamed.ServerConfigResetTask;
import unnamed.WifiConfigClickListener;
import unnamed.ConfigStepClickListener;
import unnamed.ConfigStep3TimeoutListener;
import unnamed.UnknownWifiOkListener;
import unnamed.WifiStateReceiver4;
import unnamed.ExitConfigListener;
import unnamed.TurnOnWifiListener;
import unnamed.UdpReceiveTask2;
import unnamed.GetServerAddressThread;

public class ConfigStep3Fragment extends BeadFragment {
    public final String TAG = "ConfigStep3Fragment";
    /**
     * Compared with WifiInfo.getSSID() in onResume; on newer platforms this text comes back when
     * the app is not allowed to see the real SSID.
     */
    public static final String UNKNOW_SSID = "<unknown ssid>";
    /**
     * Native configuration library instance. The static block loads its JNI library before any
     * method is called. In this class rtk_sc_init runs in initConfig, rtk_sc_reset at the start of
     * each soft AP run, and rtk_sc_exit on acknowledgement, on a new-style device reply and in
     * onDestroy.
     */
    public SCLibrary SCLib = new SCLibrary();
    public WifiManager mWifiManager;
    public WifiInfo wifiInfo;
    /**
     * A new monitor is built by each SendBrokerToDevice call, with a 30 s window and
     * ConfigStep3TimeoutListener; it is null before the first call.
     */
    public AppMonitor receiveUDPTimeout = null;
    public BootstrapButton mBtnConfig;
    public Context mContext;
    public ProgressBar pgBar;
    public TextView configResult;
    public ImageView ivConnectToDeviceState;
    public TextView tvConnectToDeviceState;
    /**
     * Assigned only in onCreateView, to SOFT_AP_MODDE, so the soft AP branches in the handler,
     * readyConfig and StartConfig are the ones taken.
     */
    public ConfigMode configMode;
    public boolean configModeSelectable; //配置模式是否可选
    /**
     * Static, so the step log and hint outlive this fragment instance. Each soft AP join attempt
     * empties stepInfo and hint and sets stepNum to 0; later entries are numbered with ++stepNum.
     */
    public static StringBuilder stepInfo = new StringBuilder();
    public static StringBuilder hint = new StringBuilder();
    public static boolean isSoftApMode = false;
    /**
     * Shared counter for every stepInfo line. StartConfig adds step 3 only when stepNum is exactly
     * 2, meaning both soft AP steps were logged.
     */
    public static int stepNum = 0;
    /**
     * Set in StartConfig when Configure_softAP_action returns -2, which keeps the "home network
     * joined" step from being added afterwards.
     */
    public static boolean isStep2Failed = false;
    public static boolean softAPSuccessACK = false;
    /**
     * Passed to removeNetwork after each soft AP run to drop the saved entry that the log line
     * calls the saved soft AP.
     */
    public static int networkId = 0;
    /**
     * Static, so the unknown-SSID dialog in onResume appears at most once per process, not once
     * per fragment.
     */
    public static boolean isFirstIn = true;
    /**
     * Raw SSID as WifiInfo returns it, quotes included, copied at the start of StartConfig.
     */
    public static String wifi_name = "";

    /**
     * Becomes true when connect_specific_SSID rejoins the home network or when the acknowledgement
     * branch of handleMessage runs; StartConfig resets it to false at the start of a soft AP run.
     */
    public boolean reconnectHomeWifiResult = false;
    /**
     * True means no run is active. StartConfig sets it false; the acknowledgement branch,
     * stopConfig and onDestroy set it true. connect_specific_SSID and Configure_softAP_action stop
     * waiting as soon as it is true, and StartConfig's last wait ends on it.
     */
    public boolean TimesupFlag_cfg = true;
    public boolean hasReceivedUDP = false;
    public static final String DEVICE_SOFT_AP_SSID = "@RSC-example-9";//device soft AP ssid
    /**
     * Same code StartConfig gives a WPA_PSK home network; passed as the Authentication argument
     * when joining the device's access point.
     */
    public static final String DEVICE_SOFT_AP_WIFI_SECURITY = "2";
    public static final String DEVICE_SOFT_AP_PASSWORD = "12345678";//device soft AP password
    // UDP socket
    public DatagramSocket socket;
    // target device ip address
    public String deviceIP;
    /**
     * Resolved from deviceIP in SendBrokerToDevice; if resolution throws, it keeps its previous
     * value, null on the first call.
     */
    public InetAddress deviceAddress;
    // soft AP respond
    public String softApResponse = "";
    /**
     * Taken from the "Name" entry of the first connected-station record. Its first character picks
     * the device type, and its last 7 characters become the display-name suffix.
     */
    public String currentDeviceID;

    public String WifiConnectStat = "";
    /**
     * The work_server_* fields are filled only by a successful getWorkServer and read by
     * getServerConfig. work_server_ip still being null there means no broker was found.
     */
    public String work_server_domain = null;       //服务器域名
    public String work_server_ip = null;           //服务器IP
    public String work_server_userId = null;
    public String work_server_password = null;
    public int work_server_port = 0;               //服务器端口
    /**
     * The broker's updateDate from the register response, passed on into Deviceinfo.
     */
    public long device_add_time = 0;
    public String version;
    public int wifiSignal = 0;                     //WiFi信号量
    /**
     * battery, wifiSignal and version go into Deviceinfo unchanged when the device record is
     * built.
     */
    public int battery = -10;                       //电池电量
    /**
     * Volatile because getServerAddress sets it on one thread while the acknowledgement thread
     * polls it and getServerConfig reads it. It is only ever set to true, so after the first
     * lookup later polls pass at once.
     */
    public volatile boolean startGetServerAddress = false;
    /**
     * error_code from the last register response. getServerConfig uses a nonzero value to show
     * error_message instead of the generic failure.
     */
    public int error_code = 0;
    public String error_message = "";

    /**
     * Created while the fragment is constructed, so it is bound to that thread's looper.
     * Background code sends it the message codes below to change views.
     */
    public ConfigMessageHandler handler = new ConfigMessageHandler();
    /**
     * Keyed with SCLib.WifiGetMacStr() in initConfig; this must happen before ParseSsidPasswdFile
     * or UpdateSsidPasswdFile run.
     */
    public FileOps fileOps = new FileOps();

    /**
     * Guards registerReceiver and unregisterReceiver so mReceiver is registered once, in
     * onCreateView or checkWifi, and removed once in onDestroy. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public boolean mReceiverRegistered = false;//wifi监听是否已开启
    public boolean is5GWifi = false;


    public String clientId;
    // config timeout
    public static final int configTimeout = 35000;//单位：毫秒


    /**
     * Set by stopConfig and onDestroy; cleared by readyConfig and StartConfig. It is checked
     * before UI steps and in waits, so a cancelled run stops posting status and changing screens.
     */
    public boolean bCancelConfig = false;
    /**
     * Lock shared by getServerAddress and getServerConfig. While getServerAddress runs its up to
     * three attempts, getServerConfig blocks, so it reads the work_server_* fields only after the
     * lookup ends.
     */
    public Object finishGetWorkServer = new Object();

    /**
     * Home network as captured by StartConfig: the SSID without quotes, the BSSID, and a security
     * code: "0" open, "1" IEEE8021X, "2" WPA_PSK, "3" WPA_EAP, or null when no saved entry
     * matched.
     */
    public String comparedSSID = ""; //家用AP的SSID
    public String comparedBSSID = ""; //用来识别家用AP
    public String wifiSecurity = null;//家用AP的加密方式
    // device number be configured
    public final int cfgDeviceNumber = 1;
    /**
     * Timestamped run log. StartConfig empties it and most steps append to it. configInfo writes
     * it to info.txt on the failure paths and on broker-delivery or register-query failure.
     */
    public StringBuilder feedback_msg = new StringBuilder();


    public String homeWifiPassword;

    /**
     * readyConfig starts simpleconfig on a new thread. The button switches between the startConfig
     * and stopConfig listeners as a run starts and ends.
     */
    public Runnable simpleconfig = new ServerConfigResetTask(this);
    public View.OnClickListener startConfig = new WifiConfigClickListener(this);
    public View.OnClickListener stopConfig = new ConfigStepClickListener(this);
    /**
     * Map passed in through mDataIn. onCreateView reads its "password" entry, and getServerConfig
     * reads its "ssid" entry.
     */
    public Map<String, String> homeWifi;

    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    public static final String defaultPINcode = "";

    static {
        // Runs once when the class loads, before any native method of SCLib can be used. A missing
        // native library makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("simpleconfiglib");
    }

    @Override
    public void onDestroyOptionsMenu() {

    }

    /**
     * True while a run is in progress. onPrepareOptionsMenu disables the scan action while it is
     * true, so each change is followed by invalidateOptionsMenu.
     */
    public boolean mConfigStatus = false;

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    private enum ConfigMode {
        /**
         * 传统配置模式
         */
        NORMAL_CONFIG_MODE,

        SOFT_AP_MODDE;
    }

    /**
     * Message codes for ConfigMessageHandler. what == 0, handled as the configuration
     * acknowledgement, has no constant here.
     */
    public static final int WIFI_DISCONNECTED = 0x102;//非Wi-Fi连接状态
    public static final int SET_DEVICE_BROKER_SUCCESS = 0x104;
    public static final int SET_DEVICE_BROKER_ERROR = 0x105;
    public static final int GET_IP_8266_SUCCESS = 0x107;//获取设备IP成功
    public static final int SET_BUTTON_CLICKABLE = 0x108;//允许点击按钮
    /** The host pinged to see that the home network reaches the internet again; a run points it at this machine. */
    public static String PING_HOST = "www.baidu.com";
    public static final int CHANGE_CONFIG_STATUS = 0x10B;//update config status text
    public static final int GET_WORK_SERVER_ERROR = 0x109;//获取工作服务器错误信息
    public static final int GET_WORK_SERVER_FAIL = 0x10A;//获取工作服务器失败
    public static final int CONNECT_TO_SOFT_AP = 0x10D;
    public static final int QUERY_DEVICE_REGISTER_FAIL = 0x10C;    //query device register info failed

    @SuppressLint({"HandlerLeak", "ResourceAsColor"})
    public class ConfigMessageHandler extends Handler {
        public final ConfigStep3Fragment fragment = ConfigStep3Fragment.this;

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg: " + msg);

            if (msg.what == 0) {
                // The status text differs by mode; with configMode fixed to soft AP, the softap
                // wording is the one shown.
                if (ConfigMode.NORMAL_CONFIG_MODE.equals(configMode))
                    configResult.setText(R.string.config_receive_cfg_ack_normal);
                else
                    configResult.setText(R.string.config_receive_cfg_ack_softap);

                Log.d(TAG, "[CFG]CfgSuccessACK");
                feedback_msg.append("\r\n[" + timeNow() + "] [CFG]CfgSuccessACK");
                // A cancelled run still raises TimesupFlag_cfg so waiting loops end, but it takes
                // no further step.
                if (bCancelConfig) {
                    TimesupFlag_cfg = true;
                    Log.d(TAG, "config is canceled");
                    feedback_msg.append("\r\n[" + timeNow() + "] config is canceled");
                    return;
                }
                // Raising TimesupFlag_cfg here is what ends StartConfig's final wait loop when
                // status is 1.
                reconnectHomeWifiResult = true;
                TimesupFlag_cfg = true;

                List clients = new ArrayList<>();
                // The library fills the list with one HashMap per station; only the first entry's
                // "IP" and "Name" are used.
                SCLib.rtk_sc_get_connected_sta_info(clients);

                /** release resources of simple configuration */
                SCLib.rtk_sc_exit();
                // An empty list or a missing key throws here, and the catch ends the run through
                // stopConfig.
                try {
                    deviceIP = ((HashMap) clients.get(0)).get("IP").toString();
                    currentDeviceID = ((HashMap) clients.get(0)).get("Name").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopConfig();
                    return;
                }

                if (isAdded()) {
                    stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoSuccess4));
                }

                // check forbid device ssid
                boolean isForbidDeviceID = false;
                // Characters 4 to 11 of the ID are compared with these 8-character codes. For
                // example, the ID "ABCD11C01001XY" yields "11C01001" and is rejected.
                List<String> forbidDevicePrefixes = new ArrayList<>();
                forbidDevicePrefixes.add("11C01001");
                forbidDevicePrefixes.add("11C10010");
                forbidDevicePrefixes.add("11C00100");
                forbidDevicePrefixes.add("11C01000");
                forbidDevicePrefixes.add("11C10000");
                forbidDevicePrefixes.add("11C00000");
                forbidDevicePrefixes.add("11C01003");
                forbidDevicePrefixes.add("11C10030");
                forbidDevicePrefixes.add("11C00300");
                forbidDevicePrefixes.add("11C03000");
                forbidDevicePrefixes.add("11C30000");
                // device IDs shorter than 12 characters are rejected as well
                if (currentDeviceID.length() < 12 || forbidDevicePrefixes.contains(currentDeviceID.substring(4, 12))) {
                    isForbidDeviceID = true;
                }


                if (isForbidDeviceID) {
                    // The dialog shows the rejected serial, and stopConfig ends the run.
                    new AlertDialog.Builder(mContext).setTitle(R.string.note).setMessage("产品序列号：" + currentDeviceID).setPositiveButton(R.string.ok, null).show();
                    stopConfig();
                    return;
                }

                final ConfigMessageHandler configHandler = this;
                // The waits below sleep, so they run on a new thread instead of blocking the
                // handler's looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                int waitToConnectDeviceCount = 0;
                // Up to 6 checks, 500 ms apart (about 3 s), for the phone to regain a network; the
                // code goes on even when none appears.
                while (waitToConnectDeviceCount < 6) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    waitToConnectDeviceCount++;
                    if (AppContext.isNetworkAvailable()) {
                        Log.d(TAG, "network is avaliable");
                        break;
                    }
                }

                // The poll below returns once startGetServerAddress is true. getServerAddress sets
                // it on entry, before its requests finish, and never clears it.
                Thread getServerAddress = new GetServerAddressThread(configHandler);
                getServerAddress.start();

                // wait for resolving server address
                while (!startGetServerAddress) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                Log.d(TAG, "[CFG]currentDeviceID: " + currentDeviceID + ", deviceIP: " + deviceIP);
                feedback_msg.append("\r\n[" + timeNow() + "] [CFG]currentDeviceID: " + currentDeviceID + ", deviceIP: " + deviceIP);

                // SendBrokerToDevice is posted back to the handler's looper thread, and a cancel
                // in the meantime drops it.
                configHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bCancelConfig) return;
                        SendBrokerToDevice(deviceIP, false);
                    }
                });
                    }
                }).start();

            } else if (msg.what == WIFI_DISCONNECTED) {
                Log.d(TAG, "[CFG]WIFI_DISCONNECTED");
                // Stops the library and puts the button back to start; the run flags are left as
                // they are.
                SCLib.rtk_sc_stop();
                pgBar.setVisibility(View.INVISIBLE);
                configResult.setText(R.string.start_config_status2);
                mBtnConfig.setText(R.string.start_config);
                mBtnConfig.setOnClickListener(startConfig);

            } else if (msg.what == SET_DEVICE_BROKER_SUCCESS) {
                Log.d(TAG, "[CFG]SET_DEVICE_BROKER_SUCCESS");
                // The broker reached the device, so the device record is built and passed to the
                // result screen; no log file is written on this path.
                feedback_msg.append("\r\n[" + timeNow() + "] [CFG]SET_DEVICE_BROKER_SUCCESS");
                Deviceinfo di = null;

                /*resolve the device type from the first letter of the device ID*/
                if (currentDeviceID != null) {
                    // Deviceinfo is built only while the fragment is attached. When detached, or
                    // for an unknown first letter, di stays null and the result screen gets null.
                    if (isAdded()) {
                        // The first character selects the type, and the name is the localized
                        // label plus the last 7 characters. For example, the ID "S000ABC1234567"
                        // (14 characters) gives the smoke alarm label followed by "1234567".
                        switch (currentDeviceID.substring(0, 1)) {
                            case "S":            //烟雾报警器
                                String smokealarmSeiralNumber = mContext.getString(R.string.smokealarm) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(smokealarmSeiralNumber, currentDeviceID, EnumDeviceType.SMOKE_ALARM, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "M": //猫眼
                                String peepholeSerialNumber = mContext.getString(R.string.peephole) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(peepholeSerialNumber, currentDeviceID, EnumDeviceType.PEEP_HOLE, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "C": //排插
                                String powerStripSerialNumber = mContext.getString(R.string.derail) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(powerStripSerialNumber, currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "D": //door view
                                String doorviewSerialNumber = mContext.getString(R.string.door_view) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(doorviewSerialNumber, currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "B": //doorbell
                                String doorbellSerialNumber = mContext.getString(R.string.doorbell) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(doorbellSerialNumber, currentDeviceID, EnumDeviceType.DOOR_BELL, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;

                            case "J": //crystal bell
                                String crystalbellSerialNumber = mContext.getString(R.string.crystalbell) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(crystalbellSerialNumber, currentDeviceID, EnumDeviceType.CRYSTAL_BELL, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;

                            case "H": //charm bell
                                String charmbellSerialNumber = mContext.getString(R.string.charmbell) +
                                        (new String(currentDeviceID)).substring(
                                                currentDeviceID.length() - 7);
                                di = new Deviceinfo(charmbellSerialNumber, currentDeviceID, EnumDeviceType.CHARM_BELL, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;

                            default: //unknown device type
                                break;
                        }
                    }
                    ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, di);
                }

            } else if (msg.what == SET_DEVICE_BROKER_ERROR) {
                // Broker delivery failed: the run log is saved and the result screen opens with
                // null.
                Log.d(TAG, "[CFG]SET_DEVICE_BROKER_ERROR");
                feedback_msg.append("\r\n[" + timeNow() + "] [CFG]SET_DEVICE_BROKER_ERROR");

                configInfo(feedback_msg.toString());
                ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, null);

            } else if (msg.what == SET_BUTTON_CLICKABLE) {
                // Once detached, getActivity() returns null and the views belong to a discarded
                // layout, so the message is dropped.
                Context context = getActivity();
                if (context == null) {
                    return;
                }
                // Undoes the hiding and spinner that stopConfig leaves behind.
                mBtnConfig.setClickable(true);
                mBtnConfig.setVisibility(View.VISIBLE);
                configResult.setText(R.string.start_config_status2);
                pgBar.setVisibility(View.INVISIBLE);
            } else if (msg.what == CHANGE_CONFIG_STATUS) {
                // Status updates are ignored after a cancel. A String in obj takes precedence;
                // otherwise arg1 is used as a string resource id.
                if (bCancelConfig) {
                    return;
                }
                String message = (String) msg.obj;
                if (message == null) {
                    configResult.setText(msg.arg1);
                } else {
                    configResult.setText(message);
                }
            } else if (msg.what == GET_WORK_SERVER_ERROR) {
                // error_message is the server's own text saved by getWorkServer.
                Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                Log.d(TAG, error_message);
                stopConfig();
                return;
            } else if (msg.what == GET_WORK_SERVER_FAIL) {
                Log.d(TAG, "GET_WORK_SERVER_FAIL");
                // Only a null ConnectivityManager is taken as a bad network; otherwise the server
                // is blamed. Both cases end in stopConfig.
                ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivity == null) {
                    Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_LONG).show();
                    stopConfig();
                } else {
                    Toast.makeText(mContext, R.string.get_server_fail, Toast.LENGTH_LONG).show();
                    mBtnConfig.setText(R.string.start_config);
                    mBtnConfig.setOnClickListener(startConfig);
                    pgBar.setVisibility(View.INVISIBLE);
                    configResult.setText(R.string.quit_config_status);
                    ivConnectToDeviceState.setImageResource(R.drawable.device_ap_off);
                    tvConnectToDeviceState.setText(R.string.connect_no_device);
                    mConfigStatus = false;
                    if (getContext()!= null) {
                        getContext().invalidateOptionsMenu();
                    }
                    stopConfig();
                }

            } else if (msg.what == CONNECT_TO_SOFT_AP) {
                // Shows that the phone has joined the device's access point; sent by StartConfig
                // when status is 1.
                ivConnectToDeviceState.setImageResource(R.drawable.device_ap_on);
                tvConnectToDeviceState.setText(R.string.connect_device);
            } else if (msg.what == QUERY_DEVICE_REGISTER_FAIL) {
                Log.d(TAG, "query device register info failed");
                // Register query failed: the log is saved and the result screen opens with null.
                configInfo(feedback_msg.toString());
                ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, null);
            }
        }
    }

    /**
     * Prepares SCLib for a run and routes its messages to a second ConfigMessageHandler. Clearing
     * AppSettings.serverUrl and deviceId makes the first StartConfig rewrite the SSID/password
     * file, because it does so whenever deviceId is null.
     */
    private void initConfig() {
        SCLib.rtk_sc_init();
        SCLib.TreadMsgHandler = new ConfigMessageHandler();
        SCLib.WifiInit(getActivity());

        fileOps.SetKey(SCLib.WifiGetMacStr());
        AppSettings.serverUrl = null;
        AppSettings.deviceId = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        Log.i(TAG, "oncreate");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        initActionBar();

    }

    /**
     * Inflates the layout, takes the home network map from mDataIn, readies SCLib, registers the
     * Wi-Fi receiver, then prompts if Wi-Fi is off. mDataIn must be a Map<String, String>; a null
     * map throws at the password lookup.
     */
    @Override
    @SuppressLint("WifiManagerLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_config_step3, container, false);
        mContext = getActivity();
        clientId = AppConfig.getClientId();

        homeWifi = (Map<String, String>) mDataIn;
        homeWifiPassword = homeWifi.get("password");

        mBtnConfig = (BootstrapButton) view.findViewById(R.id.start_config);
        configResult = (TextView) view.findViewById(R.id.config_ing);
        pgBar = (ProgressBar) view.findViewById(R.id.progress);
        ivConnectToDeviceState = (ImageView) view.findViewById(R.id.iv_connect_to_device_state);
        tvConnectToDeviceState = (TextView) view.findViewById(R.id.tv_connect_to_device_state);

        // Soft AP configuration is the only mode used; readyConfig and StartConfig branch on this
        // value.
        configMode = ConfigMode.SOFT_AP_MODDE;

        /*start config sclib*/
        initConfig();

        mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        // This snapshot is what checkSSIDChinese reads; onResume replaces it with a fresh one.
        wifiInfo = mWifiManager.getConnectionInfo();

		/*  init wifi receiver  */
        if (!mReceiverRegistered) {
            // The flag is set before registering, so the same check in checkWifi will not register
            // a second time.
            mReceiverRegistered = true;
            IntentFilter searchFilter = new IntentFilter();
            searchFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            searchFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            searchFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Network state, scan results and Wi-Fi on/off changes are all delivered to mReceiver.
            getContext().registerReceiver(mReceiver, searchFilter);
        }

        mBtnConfig.setOnClickListener(startConfig);

        //检查WiFi是否开启
        checkWifi();

        return view;
    }

    /**
     * Tears down in this order: exits SCLib, clears the three AppSettings values, closes the UDP
     * socket, raises both stop flags so loops that poll them end, unregisters the receiver, and
     * clears AppContext.softApConfiguringFlag, which StartConfig set.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        SCLib.rtk_sc_exit();
        AppSettings.serverUrl = null;
        AppSettings.appKey = null;
        AppSettings.deviceId = null;
        // close socket
        if (socket != null && !socket.isClosed())
            socket.close();
        bCancelConfig = true;
        TimesupFlag_cfg = true;

        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            getContext().unregisterReceiver(mReceiver);
        }
        AppContext.softApConfiguringFlag = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up button acts like the system back button. Returning false leaves
            // the item to any other handler.
            getContext().onBackPressed();
        }
        return false;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Pairs with MobclickAgent.onPageStart in onResume, so page time is counted only while the
        // fragment is visible.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The scan action is disabled during a run; readyConfig, stopConfig and the
        // GET_WORK_SERVER_FAIL branch call invalidateOptionsMenu so this runs again.
        setItemEnabled(menu, R.id.action_scan, !mConfigStatus);
    }

    /**
     * Changes the item only when its enabled state differs. mutate() gives the icon its own state,
     * so the alpha (255 enabled, 128 half-faded disabled) does not leak into other drawables made
     * from the same resource.
     */
    private void setItemEnabled(Menu menu, int itemid, boolean enabled) {
        MenuItem item = menu.findItem(itemid);
        if (item == null)
            return;
        if (item.isEnabled() != enabled) {
            item.setEnabled(enabled);
            if (item.getIcon() != null) {
                Drawable drawable = item.getIcon().mutate();
                if (enabled) {
                    drawable.setAlpha(255);
                } else {
                    drawable.setAlpha(128);
                }
                item.setIcon(drawable);
            }
        }
    }

    /**
     * Refreshes wifiInfo and records the current network. On API 27 and later, an unknown SSID
     * triggers the one-time dialog. A known SSID is unquoted and handed to fileOps. With an active
     * network, AppSettings takes the SSID and BSSID.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        ConnectivityManager conman = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conman.getActiveNetworkInfo();
        wifiInfo = mWifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        StringHelper.logDebug("[CFG]ssid = ", ssid, TAG);
        // From API 27, getSSID() returns UNKNOW_SSID when the app may not see the network name.
        if (Build.VERSION.SDK_INT >= 27) {
            if (ssid.equals(UNKNOW_SSID)) {
                if (isFirstIn) {
                    isFirstIn = false;
                    new AlertDialog.Builder(mContext).setTitle(R.string.note)
                            .setMessage(R.string.unknown_wifi_note)
                            .setCancelable(true)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new UnknownWifiOkListener(this))
                            .show();
                }
            }
        }
        if (ssid != null && !ssid.equals(UNKNOW_SSID)) {
            // On API 17–18, quotes are removed only when both ends carry one. On API 19 and later,
            // StringHelper.substring(ssid, 1, 1) is applied without checking.
            if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = StringHelper.substring(ssid, 1, 1);
                }
            } else if (Build.VERSION.SDK_INT >= 19) {
                ssid = StringHelper.substring(ssid, 1, 1);
            }

            // ParseSsidPasswdFile relies on the key that initConfig set.
            fileOps.ParseSsidPasswdFile(ssid);

        }

        if (networkInfo != null) {
            // Throughout this class AppSettings.serverUrl holds an SSID and appKey a BSSID.
            // Configure_softAP_action compares appKey with the soft AP's BSSID.
            AppSettings.serverUrl = ssid;
            AppSettings.appKey = wifiInfo.getBSSID();
            Log.d(TAG, "[CFG]ConnectedSSID = " + AppSettings.serverUrl + ", ConnectedBSSID = " + AppSettings.appKey);
        }

    }

    public String timeNow() {
        return sdf.format(new Date());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initActionBar() {
        ActionBar actionBar = getContext().getSupportActionBar();
        // The titles are set only while attached, since getString needs a resources context.
        if (isAdded()) {
            actionBar.setTitle(getContext().getString(R.string.add_device));
            actionBar.setSubtitle(getContext().getString(R.string.config_info));
        }
    }

    /* any byte with the high bit set means the SSID is not plain ASCII */
    public final boolean checkSSIDChinese() {
        // getBytes() uses the platform default charset. In UTF-8, every non-ASCII character
        // encodes to bytes with the high bit set, so "Home_5G" passes while any SSID with an
        // accented or CJK character shows the toast and returns true at the first such byte.
        byte[] ssidBytes = wifiInfo.getSSID().getBytes();
        for (int i = 0; i < ssidBytes.length; i++) {
            if ((ssidBytes[i] & 0x80) != 0) {
                Log.d(TAG, "[CFG]SSID is Chinese");
                Toast.makeText(getContext(), R.string.not_support_chinese_SSID, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * WifiStatus() == 1 is treated as Wi-Fi off. onCreateView has already registered mReceiver by
     * then, so the registration here runs only if the flag was cleared. The dialog needs an
     * attached fragment.
     */
    private void checkWifi() {
        if (SCLib.WifiStatus() == 1) {/* wifi已关闭 */
            if (!mReceiverRegistered) {
                mReceiverRegistered = true;
                IntentFilter searchFilter = new IntentFilter();
                searchFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                searchFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                searchFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                getContext().registerReceiver(mReceiver, searchFilter);
            }
            if (isAdded()) {
                OpenWifiPopUp();
            }
        }
    }

    public void OpenWifiPopUp() {
        Log.d(TAG, "[CFG]WIFI is off");
        // The dialog cannot be dismissed, so the user must either turn Wi-Fi on or leave
        // configuration.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.WIFI_disable)).setIcon(R.drawable.ic_launcher).setCancelable(false)
                .setPositiveButton(getString(R.string.turn_on_wifi), new TurnOnWifiListener(this))
                .setNegativeButton(getString(R.string.exit), new ExitConfigListener(this));
        builder.show();
    }

    /**
     * Joins the given network and blocks, sleeping 1 s per round, until it is connected, max_retry
     * counted rounds pass, or TimesupFlag_cfg is set. It reuses a saved configuration, updating
     * its password, before creating a new one through WifiConfigHelper. It returns true when a
     * configuration was activated, the final SSID matches the target (when readable), and Wi-Fi is
     * connected or the supplicant completed. retryCount only goes to the log.
     */
    public final boolean connect_specific_SSID(String s_result_SSID, String s_result_bssid, String Authentication, String cryptoPwd, int max_retry
            , boolean is_connect_new_ap, int retryCount) {
        Log.d(TAG, "connect_specific_SSID, SSID: " + s_result_SSID + ", retryCount: " + retryCount);
        feedback_msg.append("\r\n[" + timeNow() + "] connect_specific_SSID, SSID: " + s_result_SSID + ", retryCount: " + retryCount);
        boolean active = false;
        boolean enableflag = true;
        String connectedWifiSSID = "";
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiConfiguration wifiConfig = null;


        /** check if current is target SSID **/
        if (SCLib.getConnectedWifiSSID() != null) {
            connectedWifiSSID = SCLib.getConnectedWifiSSID();
            StringHelper.logDebug("connectedWifiSSID : ", connectedWifiSSID, TAG);
            feedback_msg.append("\r\n[" + timeNow() + "] connectedWifiSSID : " + connectedWifiSSID);
            if (connectedWifiSSID != null && connectedWifiSSID.length() > 0) {
                if (connectedWifiSSID.indexOf("\"") == 0) {
                    connectedWifiSSID = StringHelper.substring(connectedWifiSSID, 1, 1);
                }
                if (s_result_SSID.equals(connectedWifiSSID) && connectedWifiSSID.indexOf("@RSC") != 0) {
                    if (!is_connect_new_ap) {
                        Log.d(TAG, "The " + connectedWifiSSID + " is connected.");
                        feedback_msg.append("\r\n[" + timeNow() + "] The " + connectedWifiSSID + " is connected.");
                        return true;
                    }
                }
            }
        }
        // Saved networks are searched in order and the first match wins. Entries without a fixed
        // BSSID (null or "any") match on SSID. Entries with a fixed BSSID must match
        // s_result_bssid, and also the SSID when that entry's SSID is known.
        @SuppressLint("MissingPermission") List<WifiConfiguration> wifiConfigList = wifi.getConfiguredNetworks();

        if (wifiConfigList != null) {
            for (int i = 0; i < wifiConfigList.size(); i++) {
                WifiConfiguration config1 = wifiConfigList.get(i);
                Log.d(TAG, "ConfiguredNetwork : " + config1.SSID);
                /** check if the network in the wifiConfiguration list **/
                if (config1.SSID != null) {
                    if (config1.SSID.indexOf("\"") == 0) {
                        connectedWifiSSID = StringHelper.substring(config1.SSID, 1, 1);
                    } else {
                        connectedWifiSSID = config1.SSID;
                    }
                }
                if (config1.BSSID == null || config1.BSSID.equalsIgnoreCase("any")) {
                    /** check if the network in the wifiConfiguration list **/
                    if (connectedWifiSSID.length() > 0 && connectedWifiSSID.equals(s_result_SSID)) {
                        wifiConfig = config1;
                        Log.d(TAG, "wifiConfig got 1");
                        break;
                    }
                } else {
                    if (config1.BSSID.equalsIgnoreCase(s_result_bssid)) {
                        if (connectedWifiSSID.length() <= 0) {
                            wifiConfig = config1;
                            Log.d(TAG, "wifiConfig got 3");
                            break;
                        } else if (connectedWifiSSID.equals(s_result_SSID)) {
                            wifiConfig = config1;
                            Log.d(TAG, "wifiConfig got 2");
                            break;
                        }
                    }

                }
            }
        }
        // The matching entry is looked up again by SSID, security and, when given, BSSID.
        // applyPassword is tried first, and applyPasswordAndConnect only if it reports failure.
        if (wifiConfig != null) {
            WifiConfiguration config_origin;
            if (s_result_bssid == null) {
                config_origin = WifiConfigHelper.findConfiguration(wifi, s_result_SSID, Authentication);
            } else {
                config_origin = WifiConfigHelper.findConfiguration(wifi, s_result_SSID, s_result_bssid, Authentication);
            }
            if (config_origin != null) {
                active = WifiConfigHelper.applyPassword(mContext, wifi, config_origin, cryptoPwd);
                if (!active) {
                    Log.d(TAG, "changePasswordAndConnect_directly");
                    if (s_result_bssid == null) {
                        config_origin = WifiConfigHelper.findConfiguration(wifi, s_result_SSID, Authentication);
                    } else {
                        config_origin = WifiConfigHelper.findConfiguration(wifi, s_result_SSID, s_result_bssid, Authentication);
                    }
                    if (config_origin != null) {
                        active = WifiConfigHelper.applyPasswordAndConnect(mContext, wifi, config_origin, cryptoPwd);
                    }
                } else {
                    Log.i(TAG, "Using wifi configuration");
                }
            } else {
                Log.d(TAG, "config_origin = null");
            }
        }
        if (!active) {
            Log.i(TAG, "To use new wifi configuration");
            // The secure setting wifi_num_open_networks_kept, default 10, is passed to both
            // new-network helpers.
            int max_opt = Settings.Secure.getInt(mContext.getContentResolver(),
                    "wifi_num_open_networks_kept", 10);
            Log.d(TAG, "connectToNewNetwork");
            active = WifiConfigHelper.connectNewNetwork(mContext, wifi, s_result_SSID, s_result_bssid, Authentication, cryptoPwd, max_opt);
            Log.d(TAG, "connectTo : " + s_result_SSID + " is " + active);
            if (!active) {
                active = WifiConfigHelper.connectNewNetworkFallback(mContext, wifi, s_result_SSID, s_result_bssid, Authentication, cryptoPwd, max_opt);
                Log.d(TAG, "connectTo : " + s_result_SSID + " is " + active);
            }
        }
        if (!active) {
            // enableflag being false now forces a false result at the end, but the wait loop below
            // still runs.
            enableflag = false;
            Log.d(TAG, String.format("=======connect_specific_AP======= enableNetwork: %s", String.valueOf(active)));
        }

        int iWaitCount = 0;
        int iWaitSec = 0;
        int iConnectWifiFailCount = 0;
        int iGetIPRetry = 0;
        int iIsScanCount = 0;
        NetworkInfo.DetailedState networkStateNow = NetworkInfo.DetailedState.IDLE;

        SupplicantState supplicantStatePev = SupplicantState.UNINITIALIZED;

        do {
			/********************************************************************************
			* check if wifi is connected to SSID
			*
			********************************************************************************/
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // iWaitSec counts real seconds for the log. iWaitCount is what max_retry limits, and
            // several states below reset it to 0.
            iWaitSec++;

            /** Is time up? **/
            if (TimesupFlag_cfg) {
                Log.d(TAG, "TimesupFlag_cfg is true");
                break;
            }

            // If Wi-Fi is switched off mid-wait, it is turned back on instead of ending the wait.
            if (!wifi.isWifiEnabled()) {
                Log.d(TAG, "wifiManager.setWifiEnabled(true)");
                wifi.setWifiEnabled(true);

            }

            wifiInfo = wifi.getConnectionInfo();
            // Supplicant COMPLETED ends the wait at once, before the connected check in the loop
            // condition.
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                Log.d(TAG, "wifiInfo.getSupplicantState() == SupplicantState.COMPLETED");
                break;
            }

            // check the current wifi state
            NetworkInfo.DetailedState networkState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState();
            SupplicantState supplicantState = wifi.getConnectionInfo().getSupplicantState();
            if (networkStateNow != networkState || supplicantStatePev != supplicantState) {
                Log.d(TAG, String.format("connect AP=== wait%s mWifi State: %s %s %s", String.valueOf(iWaitSec), networkState, supplicantState, WifiInfo.getDetailedStateOf(supplicantState)));
                networkStateNow = networkState;
                supplicantStatePev = supplicantState;
            }

            // check if wifiManager is SCANNING cycle
            if (supplicantState == SupplicantState.SCANNING
                    || WifiInfo.getDetailedStateOf(supplicantState) == NetworkInfo.DetailedState.SCANNING) {
                if (!wifi.pingSupplicant()) {
                    Log.e(TAG, String.format("wifiManager.pingSupplicant():%s", wifi.pingSupplicant()));
                }

                /** Is it alread have 3 SCANNING? **/
                iIsScanCount++;
                // The count is never reset, so the third round spent scanning ends the wait even
                // if the scans are not consecutive; for example, scanning in rounds 2, 5 and 6
                // breaks out in round 6.
                if (iIsScanCount >= 3) {
                    Log.d(TAG, "probeReqCount >= 3");
                    break;
                }
            }

            /** check if it is canceled due to disconnect **/
            if (networkStateNow != NetworkInfo.DetailedState.DISCONNECTED
                    || supplicantState != SupplicantState.SCANNING
                    || WifiInfo.getDetailedStateOf(supplicantState) != NetworkInfo.DetailedState.SCANNING) {

                /** Is it alread have 3 reqpeated WiFi connections? **/
                if (++iConnectWifiFailCount < 3) {
                    // The enclosing test is false only when the network is DISCONNECTED and both
                    // supplicant views say SCANNING. Otherwise the counter rises, and on its first
                    // two rises iWaitCount is zeroed, so normally the first two rounds do not
                    // count toward max_retry.
                    iWaitCount = 0;
                }
            }

            /** check if it is connecting to new AP ?  **/
            if (networkStateNow == NetworkInfo.DetailedState.OBTAINING_IPADDR
                    || supplicantState == SupplicantState.ASSOCIATING
                    || WifiInfo.getDetailedStateOf(supplicantState) == NetworkInfo.DetailedState.OBTAINING_IPADDR
                    || WifiInfo.getDetailedStateOf(supplicantState) == NetworkInfo.DetailedState.CONNECTING) {


                // Rounds spent associating, connecting or getting an address zero iWaitCount and
                // so do not use up max_retry; instead, the 21st such round ends the wait.
                Log.d(TAG, "getIPretry:" + iGetIPRetry + " networkStateNow:" + networkStateNow + " " +
                        WifiInfo.getDetailedStateOf(supplicantState));

                /** time up for obtaining IP ?   */
                if (++iGetIPRetry > 20) {
                    Log.d(TAG, "getIPretry > 20");
                    break;
                }
                iWaitCount = 0;
            }

            iWaitCount++;
        } while (!isWiFiConnect() && iWaitCount < max_retry);

		/** get results **/
        if (wifi.getConnectionInfo().getSSID() != null) {
            connectedWifiSSID = wifi.getConnectionInfo().getSSID();
            if (connectedWifiSSID.indexOf("\"") == 0) {
                connectedWifiSSID = StringHelper.substring(connectedWifiSSID, 1, 1);
            }

			/** check if the connected SSID is the target SSID  **/
            if (!s_result_SSID.equals(connectedWifiSSID)) {
                Log.e(TAG, "s_result.SSID:" + s_result_SSID + " s_SSID:" + connectedWifiSSID);
                enableflag = false;
            }
        }


        /** check if connected?  **/
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // wifiInfo here is the last snapshot taken inside the loop, so the COMPLETED test reflects
        // that round, not this moment.
        if (enableflag && networkInfo.isConnected()) {
            Log.d(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s");
            feedback_msg.append("\r\n[" + timeNow() + "] SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s");

        } else if (!enableflag || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {

            Log.e(TAG, String.format("active:%s mWifi.isConnected():%s", enableflag, networkInfo.isConnected()));
            Log.e(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s xxxxxxxxxx");
            feedback_msg.append("\r\n[" + timeNow() + "] SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s xxxxxxxxxx");
            return false;
        } else {
            Log.d(TAG, "SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s");
            feedback_msg.append("\r\n[" + timeNow() + "] SSID is " + connectedWifiSSID + " connection spend(" + iWaitSec + ")s");
        }
        return true;
    }

    private String IntegerLE2IPStr(int add) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append((add >> (i * 8) & 0xff));
            if (i < 3) {
                sb.append(".");
            }
        }
        return sb.toString();
    }


    /**
     * start get work server
     */
    public final void getServerAddress(String deviceId, String clientId) {
        // Holds finishGetWorkServer for every attempt, so getServerConfig cannot read the
        // work_server_* fields mid-lookup. Up to 3 tries, each after a 1 s sleep, so about 3 s
        // plus request time; the last response's error_code stays for getServerConfig.
        synchronized (finishGetWorkServer) {
            // Set first, inside the lock, so anything polling it knows the lookup has begun.
            startGetServerAddress = true;
            Log.d(TAG, "[CFG]start to get work server");
            feedback_msg.append("\r\n[" + timeNow() + "] [CFG]start to get work server");
            int retryCount = 0;
            while (retryCount < 3) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getWorkServer(deviceId, clientId, AppConfig.config_defaultManageServerURI)) {
                    Log.d(TAG, "get work server successful");
                    feedback_msg.append("\r\n[" + timeNow() + "] get work server successful");
                    break;
                }

                retryCount++;
                Log.d(TAG, "[CFG]fail to get work IP from main server " + retryCount + " times");
            }
        }
    }

    /**
     * Builds the device profile: JSON with wifi_cfg, two schedule_server entries (main and backup
     * manage servers, resolved now, port 80), mqtt_server from the work_server_* fields, and
     * ota_cfg, returned as "cfg:" followed by the JSON bytes. It returns null, after queuing a
     * failure message and a failed step entry, when no lookup started, no broker IP came back,
     * resolution threw or the JSON is empty.
     */
    public final byte[] getServerConfig() {
        JsonObject json = new JsonObject();
        synchronized (finishGetWorkServer) {

            try {
                //wifi configuration
                JsonObject json_wifi = new JsonObject();
                json_wifi.put("ssid", homeWifi.get("ssid"));
                json_wifi.put("passwd", homeWifiPassword);

                //primary schedule server
                JsonObject json_schedule_server1 = new JsonObject();
                String main_server_domain = AppConfig.config_defaultManageServerURI;
                // getByName blocks on DNS and throws UnknownHostException when a name cannot be
                // resolved; the catch below turns that into GET_WORK_SERVER_FAIL.
                String main_server_ip = InetAddress.getByName(main_server_domain).getHostAddress();
                json_schedule_server1.put("domain", main_server_domain);
                json_schedule_server1.put("ip", main_server_ip);
                json_schedule_server1.put("port", 80);

                //secondary schedule server
                JsonObject json_schedule_server2 = new JsonObject();
                String backup_server_domain = AppConfig.config_defaultBackupManageServerURI;
                String backup_server_ip = InetAddress.getByName(backup_server_domain).getHostAddress();
                json_schedule_server2.put("domain", backup_server_domain);
                json_schedule_server2.put("ip", backup_server_ip);
                json_schedule_server2.put("port", 80);

                //mqtt server
                JsonObject json_mqtt_server = new JsonObject();
                // startGetServerAddress false means getServerAddress never ran, so there can be no
                // broker.
                if (!startGetServerAddress) {
                    Log.d(TAG, "get work server ip failed");
                    handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                    if (isAdded()) {
                        stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed7));
                        hint.delete(0, hint.length());
                    }
                    return null;
                }

                if (work_server_ip == null) {
                    Log.d(TAG, "work server ip is null");
                    Message msg1 = Message.obtain();
                    msg1.what = CHANGE_CONFIG_STATUS;
                    msg1.arg1 = R.string.config_get_work_server_failed;
                    handler.sendMessage(msg1);
                    // A nonzero error_code means the server answered with an error, reported by
                    // GET_WORK_SERVER_ERROR with its error_message; otherwise the generic failure
                    // is sent.
                    if (error_code != 0) {
                        handler.sendEmptyMessage(GET_WORK_SERVER_ERROR);
                        if (isAdded()) {
                            stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed7));
                            hint.delete(0, hint.length());
                        }
                        return null;
                    }
                    handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                    if (isAdded()) {
                        stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed7));
                        hint.delete(0, hint.length());
                    }
                    return null;
                }
                if (isAdded()) {
                    // Step 7 succeeded: the broker address is known, and the status text says so
                    // before the mqtt entry is filled.
                    stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoSuccess7));
                }
                Message msg1 = Message.obtain();
                msg1.what = CHANGE_CONFIG_STATUS;
                msg1.arg1 = R.string.config_get_work_server_success;
                handler.sendMessage(msg1);
                json_mqtt_server.put("domain", work_server_domain);
                json_mqtt_server.put("ip", work_server_ip);
                json_mqtt_server.put("port", work_server_port);
                json_mqtt_server.put("mqtt_username", work_server_userId);
                json_mqtt_server.put("mqtt_password", work_server_password);
                Log.d(TAG, "[CFG]work ip is " + work_server_ip);

                //OTA configuration
                JsonObject json_ota_cfg = new JsonObject();
                json_ota_cfg.put("fw_path", "/firmware/trst.bin");

                JsonArrayUtils schedule_server = new JsonArrayUtils();
                schedule_server.values.add(json_schedule_server1);
                schedule_server.values.add(json_schedule_server2);

                //device config
                json.put("wifi_cfg", json_wifi);
                json.put("schedule_server", schedule_server);
                json.put("mqtt_server", json_mqtt_server);
                json.put("ota_cfg", json_ota_cfg);

            } catch (Exception e) {
                Log.e(TAG, "exception: " + e.toString());
                handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                if (isAdded()) {
                    stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed7));
                    hint.delete(0, hint.length());
                }
                return null;
            }

            // A JSON whose text is "{}" carries no configuration and is treated as a failure.
            if (json.toString().equals("{}")) {
                handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                if (isAdded()) {
                    stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed7));
                    hint.delete(0, hint.length());
                }
                return null;
            }
        }



		/* send static config */
        byte[] jsonBytes = json.toString().getBytes();
        // The array is the 4-byte prefix "cfg:" followed by the JSON, so a 50-byte JSON gives a
        // 54-byte array. getBytes() uses the platform default charset.
        byte[] configData = new byte[4 + jsonBytes.length];
        configData[0] = 'c';
        configData[1] = 'f';
        configData[2] = 'g';
        configData[3] = ':';
        System.arraycopy(jsonBytes, 0, configData, 4, jsonBytes.length);
        return configData;
    }

    /**
     * ask the manage server for the work (mqtt) server of the device
     */
    private boolean getWorkServer(String deviceId, String clientId, String serverDomain) {
        // Returns true only when the register call answers 200 with error_code 0. In that case it
        // fills the work_server_* fields and device_add_time, and saves the user ID, password and
        // server id in AppConfig under the broker IP. An empty key, any other answer or any
        // exception returns false.
        try {
            String key;
            try {
                key = AccessBase.getKey();
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException e) {
                e.printStackTrace();
                key = "";
            }
            // With no key, no request is made; an API failure while fetching the key becomes the
            // empty key.
            if (key.equals("")) {
                return false;
            }
            DhcpInfo dhcpInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
            // The DHCP values are only logged and do not shape the request.
            String localIp = IntegerLE2IPStr(dhcpInfo.ipAddress);
            String dns = IntegerLE2IPStr(dhcpInfo.dns1);
            Log.d(TAG, "IP: " + localIp);
            Log.d(TAG, "DNS: " + dns);
            Log.d(TAG, "GateWay: " + dhcpInfo.gateway);
            String url = "http://" + serverDomain + "/example-server-rest/api/app/register?devId=" + deviceId + "&clientId=" + clientId + "&key="
                    + key;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
            // 5 s connect and read timeouts; the finally block disconnects on every return path,
            // including the early returns inside it.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            Log.d(TAG, "[CFG]get work server from " + serverDomain + ", responds=" + connection.getResponseCode());
            feedback_msg.append("\r\n[" + timeNow() + "] [CFG]get work server from " + serverDomain + ", responds="
                    + connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                byte[] data = Utils.readStream(connection.getInputStream());
                String response = new String(data);
                Log.d(TAG, "[CFG]json=" + response);
                feedback_msg.append("\r\n[" + timeNow() + "] [CFG]json=" + response);
                JsonObject json = new JsonObject(response);
                error_code = json.getInt("error_code");
                if (error_code == 0) {
                    JsonObject broker = json.getJsonObject("broker");
                    int port = broker.getInt("port");
                    int serverId = broker.getInt("id");
                    String domainName = broker.get("domainName").toString();
                    long updateDate = broker.getLong("updateDate");
                    String brokerIp = broker.get("ip").toString();
                    String mqttUsername = broker.optString("mqtt_username");
                    String mqttPassword = broker.optString("mqtt_password");
                    // The username and password are decrypted with AppEncryptor before being kept
                    // in the work_server_* fields.
                    work_server_userId = AppEncryptor.decrypt(mqttUsername);
                    work_server_password = AppEncryptor.decrypt(mqttPassword);
                    device_add_time = updateDate;
                    if (mqttUsername == null) {
                        Log.d(TAG, "[CFG]mqtt_username is null");
                    }
                    if (mqttPassword == null) {
                        Log.d(TAG, "[CFG]mqtt_password is null");
                        mqttPassword = "";
                    }
                    AppConfig.getAppConfig(mContext).setServerUserId(brokerIp, work_server_userId);
                    AppConfig.getAppConfig(mContext).setServerPassword(brokerIp, mqttPassword);
                    AppConfig.getAppConfig(mContext).setServerId(brokerIp, serverId);
                    work_server_domain = domainName;
                    work_server_ip = brokerIp;
                    work_server_port = port;
                    return true;
                }
                // Kept for the GET_WORK_SERVER_ERROR toast that getServerConfig triggers when
                // error_code is nonzero.
                error_message = json.get("error_message").toString();
                Log.d(TAG, "[CFG]error_code = " + error_code + ", error_messgae: " + error_message);
            }
            return false;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getWorkServer exception: " + e.toString());
            return false;
        }
    }

    // send broker to device

    private void SendBrokerToDevice(String ip, boolean bflag101) {
        Log.d(TAG, "[CFG]SendBrokerToDevice");
        feedback_msg.append("\r\n[" + timeNow() + "] [CFG]SendBrokerToDevice");
        // create UDP socket
        try {
            // The socket is reused across calls and bound once to local port 8864. SO_REUSEADDR is
            // set on the unbound socket because it only takes effect when set before bind.
            if (socket == null) {
                Log.d(TAG, "socket is null, create new socket");
                feedback_msg.append("\r\n[" + timeNow() + "] socket is null, create new socket");
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(8864));
            }
            if (socket.isClosed()) {
                Log.d(TAG, "socket is closed");
                feedback_msg.append("\r\n[" + timeNow() + "] socket is closed");
            }
        } catch (SocketException e) {
            e.printStackTrace();
            Log.d(TAG, "socket exception: " + e.toString());
            feedback_msg.append("\r\n[" + timeNow() + "] socket exception: " + e.toString());
            // Up to 2 more tries, 30 ms apart, each closing any leftover socket before making a
            // new one.
            int retryCount = 0;
            while (retryCount < 2) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    Log.d(TAG, "socket create exception, create new socket");
                    feedback_msg.append("\r\n[" + timeNow() + "] socket create exception, create new socket");
                    if (socket != null && !socket.isClosed()) socket.close();
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(8864));
                    break;
                } catch (SocketException e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "socket exception: " + e.toString());
                    feedback_msg.append("\r\n[" + timeNow() + "] socket exception: " + e.toString());
                }
                retryCount++;
            }
        }

        try {
            // On UnknownHostException, deviceAddress keeps its previous value.
            deviceAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        Thread send = new Thread(sendUDP);
        send.start();

		/* create UDP receive timer */
        receiveUDPTimeout = new AppMonitor(30 * 1000);
        receiveUDPTimeout.setOnTimeOutListener(new ConfigStep3TimeoutListener(this));
        receiveUDPTimeout.update();
        // receive UDP
        Thread receive = new Thread(receiveUDP);
        receive.start();

    }

    // send UDP messages

    public Runnable sendUDP = new SendUdpTask(this);

    // receive UDP messages

    public Runnable receiveUDP = new UdpReceiveTask2(this);

    // query device register info

    public Runnable queryRegister = new QueryRegisterTask(this);

    public BroadcastReceiver mReceiver = new WifiStateReceiver4(this);

    /**
     * Runs a full soft AP configuration and blocks for up to several minutes with sleeps. Order:
     * capture the home network, cache it in AppSettings and SCLib, join the device's access point
     * and send the profile, remove the saved device network, post status, then follow the
     * new-style path (ping, then register query) or the old-style path (rejoin home, wait for
     * acknowledgement).
     */
    @SuppressLint("StringFormatInvalid")
    public void StartConfig() {

        Log.d(TAG, "[CFG]start config, IsOpenNetwork: " + AppSettings.debugMode + ", ConnectedSSID=" + AppSettings.serverUrl + ", ConnectedBSSID=" + AppSettings.appKey + ", ConnectedPasswd=******");

        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        comparedSSID = wifiInfo.getSSID();
        comparedBSSID = wifiInfo.getBSSID();
        wifi_name = comparedSSID;
        Log.d(TAG, "comparedBSSID is " + comparedBSSID);
        // Quotes are removed only when both ends carry one.
        if (comparedSSID.startsWith("\"") && comparedSSID.endsWith("\"")) {
            comparedSSID = StringHelper.substring(comparedSSID, 1, 1);
        }
        // Each run starts a fresh log; the password is masked in it.
        feedback_msg.delete(0, feedback_msg.length());
        feedback_msg.append("[" + timeNow() + "] [CFG]start config, wifi is " + comparedSSID + ", password is ******");
        if (ConfigMode.SOFT_AP_MODDE.equals(configMode)) {
            wifiSecurity = null;
            @SuppressLint("MissingPermission") List<WifiConfiguration> wifiConfigList = wifi.getConfiguredNetworks();
            String connectedWifiSSID;
            if (wifiConfigList != null) {
                Iterator<WifiConfiguration> it = wifiConfigList.iterator();
                // check the if the ssid in the wifiConfiguration list
                while (it.hasNext()) {
                    WifiConfiguration config = it.next();
                    // get the connected SSID
                    connectedWifiSSID = config.SSID;
                    if (connectedWifiSSID.startsWith("\"") && connectedWifiSSID.endsWith("\"")) {
                        connectedWifiSSID = StringHelper.substring(connectedWifiSSID, 1, 1);
                    }
                    // Only the saved entry whose SSID and networkId both match the active
                    // connection sets wifiSecurity. Key management is tested in the order WPA_PSK,
                    // WPA_EAP, IEEE8021X, NONE; an entry with none of these leaves it null.
                    if (connectedWifiSSID.equals(comparedSSID) && wifiInfo.getNetworkId() == config.networkId) {
                        // process the security of wifi
                        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                            wifiSecurity = "2";
                            wifiSecurity = "2";
                        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                            wifiSecurity = "3";
                        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                            wifiSecurity = "1";
                        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) { //open模式
                            wifiSecurity = "0";
                        }
                        break;
                    }
                }
            }
        }
        // AppSettings caches the SSID in serverUrl, the BSSID in appKey and the home password in
        // deviceId; when these are refreshed, the file is rewritten.
        if (AppSettings.deviceId == null || AppSettings.serverUrl != comparedSSID) {
            AppSettings.serverUrl = comparedSSID;
            AppSettings.appKey = wifiInfo.getBSSID();
            AppSettings.deviceId = homeWifiPassword;
            Log.d(TAG, String.format("[CFG]ssid:%s, password:%s", comparedSSID, "******"));
            fileOps.UpdateSsidPasswdFile();
        }

        // SCLib gets the cached password, or an empty string when none is cached.
        if (AppSettings.deviceId == null) {
            SCLib.rtk_sc_set_password("");
        } else {
            SCLib.rtk_sc_set_password(AppSettings.deviceId);
        }


        // start config
        bCancelConfig = false;
        TimesupFlag_cfg = false;
        int status = -1;
        switch (configMode) {
            case SOFT_AP_MODDE:
                isSoftApMode = true;
                isStep2Failed = false;
                reconnectHomeWifiResult = false;
                softAPSuccessACK = false;

                // Marks a soft AP run in progress for the rest of the app; onDestroy clears it.
                AppContext.softApConfiguringFlag = true;
                status = Configure_softAP_action();
                Log.d(TAG, "soft ap config result:" + status);
                feedback_msg.append("\r\n[" + timeNow() + "] soft ap config result:" + status);
                // The saved device network is removed and saveConfiguration persists the removal,
                // whatever the status.
                if (mWifiManager != null) {
                    boolean result = mWifiManager.removeNetwork(networkId);
                    Log.d(TAG, "delete saved softAP, networkId is " + networkId + ", result is " + result);
                    feedback_msg.append("\r\n[" + timeNow() + "] delete saved softAP, result is " + result);
                    mWifiManager.saveConfiguration();
                }
                Log.d(TAG, "home ap SSID: " + comparedSSID + ", security: " + wifiSecurity);


                Message msg1 = Message.obtain();
                msg1.what = CHANGE_CONFIG_STATUS;
                // Status 1: the device access point was joined and answered, so steps 1 and 2 pass
                // and the icon shows connected. Status -2: it was joined but both sends came back
                // empty, so step 2 fails. Status -1: it was never joined. isOldConfig picks
                // between two wordings of each message.
                switch (status) {
                    case 1:
                        if (isAdded()) {
                            stepInfo.append((++stepNum)
                                    + getString(R.string.stepInfoSuccess1, DEVICE_SOFT_AP_SSID));
                            stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoSuccess2));
                            if (isOldConfig(softApResponse) == false) {
                                msg1.obj = getString(R.string.config_send_wifi_info_to_device_success1);
                            } else {
                                msg1.obj = getString(R.string.config_send_wifi_info_to_device_success, comparedSSID);
                            }
                        }
                        Message msg4 = Message.obtain();
                        msg4.what = CONNECT_TO_SOFT_AP;
                        handler.sendMessage(msg4);
                        break;
                    case -2:
                        if (isAdded()) {
                            stepInfo.append((++stepNum) + getString(R.string.stepInfoSuccess1, DEVICE_SOFT_AP_SSID));
                            isStep2Failed = true;
                            stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed2));
                            hint.delete(0, hint.length());
                            if (isOldConfig(softApResponse) == false) {
                                msg1.obj = getString(R.string.config_send_wifi_info_to_device_failed1);
                            } else {
                                msg1.obj = getString(R.string.config_send_wifi_info_to_device_failed, comparedSSID);
                            }

                        }
                        break;
                    case -1:
                        if (isAdded()) {
                            stepInfo.append((++stepNum) + getString(R.string.stepInfoFailed1, DEVICE_SOFT_AP_SSID));
                            hint.delete(0, hint.length());
                            hint.append(getString(R.string.hint1));
                            if (isOldConfig(softApResponse) == false) {
                                msg1.obj = getString(R.string.config_connect_soft_ap_failed1);
                            } else {
                                msg1.obj = getString(R.string.config_connect_soft_ap_failed, comparedSSID);
                            }
                        }

                        break;
                    default:
                        break;
                }

                handler.sendMessage(msg1);

                // New-style devices need no home reconnect from here; the run ends with the
                // register query or, on failure, the result screen.
                if (isOldConfig(softApResponse) == false) {
                    if (status == 1) {
                        int waitNetworkAvailable = 0;
                        // Up to 60 pings, 500 ms apart, about 30 s. The query starts even if no
                        // ping succeeds, and a cancel returns at once.
                        while (waitNetworkAvailable < 60) {
                            if (bCancelConfig) {
                                return;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            waitNetworkAvailable++;
                            if (AppContext.pingServerResult(PING_HOST)) {
                                Log.d(TAG, "network is ok");
                                break;
                            }
                        }
                        Log.d(TAG, "start query device register info");
                        feedback_msg.append("\r\n[" + timeNow() + "] start query device register info");
                        // StartConfig returns after starting the query thread.
                        Thread queryRegisterThread = new Thread(queryRegister);
                        queryRegisterThread.start();
                    } else {
                        configInfo(feedback_msg.toString());
                        ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, null);
                    }
                    return;
                }
                /* re-connect to my wifi AP */
                Log.d(TAG, "re-connect to home AP");
                feedback_msg.append("\r\n[" + timeNow() + "] re-connect to home AP");

                // retryCount2 is tested after each failure, so up to 11 attempts (counts 0 to 10)
                // are made, each allowing 15 counted rounds.
                int retryCount2 = 0;
                while (true) {
                    // is_connect_new_ap is false, so an attempt returns at once when the phone is
                    // already back on the home network.
                    if (connect_specific_SSID(comparedSSID, comparedBSSID, wifiSecurity, homeWifiPassword, 15, false, retryCount2)) {
                        reconnectHomeWifiResult = true;
                        break;
                    }
                    if (retryCount2++ >= 10) {
                        break;
                    }
                }
                Log.d(TAG, "re-connect to home AP end");
                feedback_msg.append("\r\n[" + timeNow() + "] re-connect to home AP end");

                if (bCancelConfig) {
                    return;
                }
                Message msg2 = Message.obtain();
                msg2.what = CHANGE_CONFIG_STATUS;
                if (isAdded()) {
                    if (reconnectHomeWifiResult == true) {
                        // Step 3 is added only when exactly steps 1 and 2 were logged and step 2
                        // did not fail.
                        if (stepNum == 2 && !isStep2Failed)
                            stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoSuccess3, comparedSSID));
                        if (status == 1) {//回复“设置成功”
                            msg2.arg1 = R.string.config_connect_home_ap_success;
                        } else {
                            msg2.obj = getString(R.string.config_connect_home_ap_success_config_failed, comparedSSID);
                        }
                    } else {
                        stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed3, comparedSSID));
                        hint.delete(0, hint.length());
                        hint.append(getString(R.string.hint3));
                        msg2.obj = getString(R.string.config_connect_home_ap_failed, comparedSSID);
                    }
                    handler.sendMessage(msg2);
                }
                retryCount2 = 0;
                // check max retry time
                while (retryCount2 < 100 && !bCancelConfig) {
                    retryCount2++;
                    int checkConnected = 0;
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // check if connect AP
                        if (isWiFiConnect()) {
                            break;
                        }

                        if (checkConnected++ >= 100) {
                            break;
                        }
                    }
                    Log.d(TAG, "checkConnected: " + retryCount2 + "-" + checkConnected);
                    feedback_msg.append("\r\n[" + timeNow() + "] checkConnected: " + retryCount2 + "-" + checkConnected);
                    // check d.server
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    DhcpInfo d = wifiManager.getDhcpInfo();
                    String homeAP_bssid = wifiManager.getConnectionInfo().getBSSID();
                    if (homeAP_bssid != null) {
                        Log.d(TAG, "d.dns1 = " + d.dns1);
                        Log.d(TAG, "d.gateway = " + d.gateway);
                        Log.d(TAG, "d.serverAddress = " + d.serverAddress);
                        Log.d(TAG, "d.ipAddress = " + d.ipAddress);
                        Log.d(TAG, "homeAP_bssid = " + homeAP_bssid);
                        feedback_msg.append("\r\n[" + timeNow() + "] dns1 = " + d.dns1
                                + ", gateway = " + d.gateway
                                + ", serverAddress = " + d.serverAddress
                                + ", ipAddress = " + d.ipAddress
                                + ", homeAP_bssid = " + homeAP_bssid);
                        if ((d.dns1 != 0)
                                && (d.gateway != 0)
                                && (d.serverAddress != 0)
                                && (d.ipAddress != 0)
                                && (homeAP_bssid.length() > 0)
                                && (!homeAP_bssid.equals("00:00:00:00:00:00"))) {
                            break;
                        }
                    } else {
                        Log.e(TAG, "homeAP_bssid is null");
                        feedback_msg.append("\r\n[" + timeNow() + "] homeAP_bssid is null");
                    }
                    // connect home AP
                    wifiManager.reconnect();
                }
                if (bCancelConfig) {
                    return;
                }
                // wait for the device result; give up after about 30 seconds
                if (status == 1) {
                    // waitResultCount is tested before it is incremented, so the timeout branch
                    // runs after the 32nd sleep, about 32 s. The loop ends earlier when the
                    // acknowledgement raises TimesupFlag_cfg or the run is cancelled, and
                    // handleMessage then carries the flow on.
                    int waitResultCount = 0;
                    do {
                        try {
                            Thread.sleep(1000);
                            if (waitResultCount++ > 30) {
                                if (isAdded()) {
                                    stepInfo.append("\n" + (++stepNum) + getString(R.string.stepInfoFailed4));
                                    hint.delete(0, hint.length());
                                    hint.append(getString(R.string.hint4));
                                }
                                Log.d(TAG, "waiting result ok time out, config failed");
                                feedback_msg.append("\r\n[" + timeNow() + "] waiting result ok time out, config failed");
                                configInfo(feedback_msg.toString());
                                ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, null);
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!TimesupFlag_cfg && !bCancelConfig);
                    return;
                }
                // An old-style run whose status is not 1 falls through to the failure tail below.
                break;
            default:
                break;
        }
        // Saves the log and shows the failure screen unless cancelled; status -99 also stops SCLib
        // first.
        Log.d(TAG, "config failed");
        if (status == -99) {
            SCLib.rtk_sc_stop();
        } else if (status == -11) {
            Log.e(TAG, "Your Speaker is not Found!");
        }
        if (bCancelConfig) {
            return;
        }
        configInfo(feedback_msg.toString());
        ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, null);
    }

    /* 合并softAP: connectAP + SSID + sendProfile */
    public int Configure_softAP_action() {
        Log.d(TAG, "====================Configure_softAP Start====================");
        feedback_msg.append("\r\n[" + timeNow() + "] ====================Configure_softAP Start====================");
        String s_SSID;
        int retryCount0;
        int retryCount2;
        int checkConnected;
        int status;

        ConnectivityManager conman = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);


        Long tStart = System.currentTimeMillis();
        Long tEnd = null;

        int retry = 0;
        Log.d(TAG, "cfgDeviceNumber: " + cfgDeviceNumber);
		/**** 配置准备:reset config info ****/
        SCLib.rtk_sc_reset();


		/* check wifi is connected */
        Log.d(TAG, "!!!!!!!!!!!!!!!0. check if wifi is connected");
        // Waits up to 10 s for the current (home) connection, so the IP and BSSID read next belong
        // to the home network.
        retryCount0 = 0;
        while (retryCount0++ < 10 && !TimesupFlag_cfg) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NetworkInfo mWifi = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.getState() == NetworkInfo.State.CONNECTED && mWifi.isConnected()) {
                break;
            }
        }
        // The home IP and BSSID recorded here let the checks below tell a fresh device lease apart
        // from the home network.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String homeAP_bssid = wifiManager.getConnectionInfo().getBSSID();
        Log.d(TAG, "SoftAPInit is " + SCLib.SoftAPInit(1, ipAddress, false));
		/**** 连接soft AP SSID ****/
        /**
         * 1. search DUT AP
         * 2. connect to DUT AP
         */
        Log.d(TAG, "!!!!!!!!!!!!!!!1. search DUT AP");
        boolean flActive = false;

        Log.d(TAG, "!!!!!!!!!!!!!!!2. connect soft AP");
        feedback_msg.append("\r\n[" + timeNow() + "] !!!!! connect soft AP");

        DhcpInfo d = null;
        String softAp_bssid = "";
        retry = 0;
        status = -1;
        // check max retry time
        while (retry++ < 5 && !TimesupFlag_cfg) {
            Log.d(TAG, ">>> CONNECT Count: " + retry);
            feedback_msg.append("\r\n[" + timeNow() + "] >>> connect count: " + retry);
            if (TimesupFlag_cfg) {
                break;
            }
            
			/* 清除stepinfo与hint */
            stepInfo.delete(0, stepInfo.length());
            // Each attempt restarts the step log at zero, so only the last attempt's steps remain.
            hint.delete(0, hint.length());
            stepNum = 0;

            // max_retry is 9 and is_connect_new_ap is true, so an existing connection never makes
            // the call return early.
            flActive = connect_specific_SSID(DEVICE_SOFT_AP_SSID, null, DEVICE_SOFT_AP_WIFI_SECURITY, DEVICE_SOFT_AP_PASSWORD, 9, true, retry);
            if (flActive) {
                // check max retry time
                checkConnected = 0;
                // Up to 20 checks, each waiting up to 7.5 s (30 × 250 ms) for Wi-Fi plus 500 ms. A
                // check passes when all DHCP fields and the BSSID are set and both BSSID and IP
                // differ from the home values. If all 20 fail, the code still goes on to the send
                // checks below.
                while (checkConnected < 20) {
                    checkConnected++;
                    retryCount2 = 0;
                    // check max retry time
                    while (retryCount2++ < 30 && !isWiFiConnect()) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "===========(soft AP)checkConnected: " + checkConnected + "-" + retryCount2 + " ===========");
                    feedback_msg.append("\r\n[" + timeNow() + "] ===========(soft AP)checkConnected: " + checkConnected + "-" + retryCount2 + " ===========");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    d = wifiManager.getDhcpInfo();
                    softAp_bssid = wifiManager.getConnectionInfo().getBSSID();
                    Log.e(TAG, "softAp bssid: " + softAp_bssid);
                    if (softAp_bssid != null) {
                        if ((d.dns1 != 0)
                                && (d.gateway != 0)
                                && (d.serverAddress != 0)
                                && (d.ipAddress != 0)
                                && (softAp_bssid.length() > 0)
                                && (!softAp_bssid.equals("00:00:00:00:00:00"))) {
                            Log.i(TAG, "DNS 1: " + IntegerLE2IPStr(d.dns1));
                            Log.i(TAG, "Server IP: " + IntegerLE2IPStr(d.serverAddress));
                            Log.i(TAG, "Default Gateway: " + IntegerLE2IPStr(d.gateway));
                            Log.i(TAG, "IP Address: " + IntegerLE2IPStr(d.ipAddress));
                            Log.i(TAG, "Subnet Mask: " + IntegerLE2IPStr(d.netmask));
                            if ((!softAp_bssid.equals(homeAP_bssid)) // BSSID != bssid of home AP;
                                    && (ipAddress != d.ipAddress)) {
                                break;
                            }
                            // A new BSSID with the home IP still assigned means the lease has not
                            // been renewed yet, so checking continues.
                            if ((!softAp_bssid.equals(homeAP_bssid)) && (ipAddress == d.ipAddress)) { // BSSID != bssid of home AP && IP == home IP
                                Log.d(TAG, "check renew IP!!!!!");
                            }
                        } else {
                            Log.w(TAG, "Default Gateway: " + IntegerLE2IPStr(d.gateway));
                            Log.w(TAG, "IP Address: " + IntegerLE2IPStr(d.ipAddress));
                            Log.w(TAG, "softAp_bssid:" + softAp_bssid + "(" + String.valueOf(softAp_bssid.length()) + ")");
                        }
                    } else {
                        Log.d(TAG, "softAp_bssid is null");
                    }
                    // Every second check (2, 4, …, 20) calls reconnect() to push for a new DHCP
                    // lease.
                    if (checkConnected % 2 == 0) {
                        wifiManager.reconnect();
                        Log.e(TAG, "reconnect for DHCP lease IP");
                    }
                } // end of while(checkConnected < 20)

				/* send profile to soft AP SSID */
				/*** soft AP SSID */
                s_SSID = wifiManager.getConnectionInfo().getSSID();
                if (s_SSID.indexOf("\"") == 0) {
                    s_SSID = StringHelper.substring(s_SSID, 1, 1);
                }

                /*** soft AP BSSID */
                if (AppSettings.appKey == null) {
                    Log.e(TAG, "SCCtlOps.ConnectedBSSID is null");
                } else if (!AppSettings.appKey.equals(softAp_bssid) && s_SSID.indexOf("@RSC") == 0) {
                    // The send happens only when the joined BSSID differs from the home BSSID in
                    // appKey and the SSID starts with "@RSC"; otherwise this attempt is spent.
                    if (softAp_bssid != null) {
                        Log.d(TAG, String.format("Soft AP:%s", wifiManager.getConnectionInfo().getSSID()));
                        Log.d(TAG, "DNS 1: " + IntegerLE2IPStr(d.dns1));
                        Log.d(TAG, "DNS 2: " + IntegerLE2IPStr(d.dns2));
                        Log.d(TAG, "Default Gateway: " + IntegerLE2IPStr(d.gateway));
                        Log.d(TAG, "IP Address: " + IntegerLE2IPStr(d.ipAddress));
                        Log.d(TAG, "Lease Time: " + d.leaseDuration);
                        Log.d(TAG, "Subnet Mask: " + IntegerLE2IPStr(d.netmask));
                        Log.d(TAG, "Server IP: " + IntegerLE2IPStr(d.serverAddress));
                        Log.d(TAG, "softAp bssid: " + softAp_bssid);

                        int serverAddress = d.serverAddress;
                        // The send targets the DHCP server address, the address the device handed
                        // out; zero falls back to a fixed address.
                        if (serverAddress == 0) {
                            serverAddress = 267692224; //192.168.244.15
                        }
                        Log.d(TAG, "!!!!!!!!!!!!!!!3. send profile");
                        // send profile to soft AP device
                        Log.i(TAG, "Send: " + AppSettings.serverUrl + " ****** BSSID:" + AppSettings.appKey);
                        feedback_msg.append("\r\n[" + timeNow() + "] !!!!! send profile, ssid: " + AppSettings.serverUrl + ", password: ******");
                        {
                            Message msg1 = Message.obtain();
                            msg1.what = CHANGE_CONFIG_STATUS;
                            msg1.arg1 = R.string.config_connect_soft_ap_success;
                            handler.sendMessage(msg1);
                        }
                        /******************* softAP send profile (SSID&password) ****************************************/
                        softApResponse = SCLib.softAP_cmd_send(AppSettings.serverUrl, AppSettings.deviceId, AppSettings.appKey, "", serverAddress, softAp_bssid, 0);
                        Log.d(TAG, "Send: " + AppSettings.serverUrl + " ****** BSSID:" + AppSettings.appKey + " " + "" + " " + serverAddress + " " + softAp_bssid);
                        Log.d(TAG, "sData: " + softApResponse);
                        feedback_msg.append("\r\n[" + timeNow() + "] sData: " + softApResponse);
                        // Any non-empty reply counts as success. For a new-style reply, SCLib is
                        // released right away.
                        if (softApResponse.length() > 0) {
                            if (isOldConfig(softApResponse) == false) {
                                /*** release resources of simple configuration ***/
                                SCLib.rtk_sc_exit();
                                Log.d(TAG, "new config mode, exit simple config!");
                            }
                            status = 1;
                            break;
                        } else {

							/***** try again ********/
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "send profile again, ssid: " + AppSettings.serverUrl + ", password: ******");
                            feedback_msg.append("\r\n[" + timeNow() + "] !!!!! send profile, ssid: " + AppSettings.serverUrl + ", password: ******");
                            // One more send after 500 ms; if it is also empty, status becomes -2
                            // and the outer loop tries again.
                            softApResponse = SCLib.softAP_cmd_send(AppSettings.serverUrl, AppSettings.deviceId, AppSettings.appKey, "", serverAddress, softAp_bssid, 0);
                            Log.d(TAG, String.format("sData: %s", softApResponse));
                            feedback_msg.append("\r\n[" + timeNow() + "] sData: " + softApResponse);
                            if (softApResponse.length() > 0) {
                                if (isOldConfig(softApResponse) == false) {
									/* release resources of simple configuration */
                                    SCLib.rtk_sc_exit();
                                    Log.d(TAG, "new config mode, exit simple config!");
                                }
                                status = 1;
                                break;
                            } else {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.e(TAG, "softAP_cmd_send FAIL !!!");
                                status = -2;
                            }
                        }
                    } else {
                        Log.e(TAG, "softAp BSSID is null");
                    }
                } else {
                    Log.e(TAG, "The connected AP is remote AP(" + wifiManager.getConnectionInfo().getSSID() + ")!!! "
                            + AppSettings.appKey + " v.s. " + softAp_bssid);
                }
            } else {
                Log.e(TAG, "retry (" + retry + ") to connect soft AP: " + DEVICE_SOFT_AP_SSID);
            }
        }
        tEnd = System.currentTimeMillis();
        // Elapsed whole seconds (integer division); the second branch covers the end time reading
        // lower than the start.
        Log.d(TAG, "====================Configure_softAP End================ spend " + ((tEnd >= tStart) ? (tEnd - tStart) : (Long.MAX_VALUE - tStart + tEnd)) / 1000);
        feedback_msg.append("\r\n[" + timeNow() + "] ====================Configure_softAP End================ spend " + ((tEnd >= tStart) ? (tEnd - tStart) : (Long.MAX_VALUE - tStart + tEnd)) / 1000);

        return status;
    }

    /**
     * 判别softAP回复是否属于老版本设备
     */
    public boolean isOldConfig(String apSSID) {
        // An empty reply counts as old. Otherwise it is a case-insensitive string comparison with
        // the two bounds: "1c:ca:e3:c0:12:34" lies between them and is old, while
        // "1C:CA:E3:C1:00:00" sorts above the upper bound and is new.
        if (apSSID.equals("")) {
            return true;
        }
        int cmp1 = apSSID.compareToIgnoreCase("1C:CA:E3:C0:00:01");
        int cmp2 = apSSID.compareToIgnoreCase("1C:CA:E3:C0:5F:FF");
        if (cmp1 >= 0 && cmp2 <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Cancels a run, so it touches views and belongs on the UI thread. It resets the views and
     * menu, closes the UDP socket, raises TimesupFlag_cfg, stops SCLib and its soft AP session,
     * starts SoftApReconnectThread, then sets bCancelConfig. The button stays hidden with the
     * spinner shown until a SET_BUTTON_CLICKABLE message restores it.
     */
    @SuppressLint("ResourceAsColor")
    public final void stopConfig() {
        Log.d(TAG, "stop config");
        feedback_msg.append("\r\n[" + timeNow() + "] stop config");

        mBtnConfig.setText(R.string.start_config);
        mBtnConfig.setOnClickListener(startConfig);
        pgBar.setVisibility(View.INVISIBLE);

        configResult.setText(R.string.quit_config_status);
        ivConnectToDeviceState.setImageResource(R.drawable.device_ap_off);
        tvConnectToDeviceState.setText(R.string.connect_no_device);

        mConfigStatus = false;
        getContext().invalidateOptionsMenu();
        if (socket != null && !socket.isClosed()) socket.close();
        TimesupFlag_cfg = true;

        SCLib.rtk_sc_stop();
        SCLib.SoftAP_ss_close();
        new SoftApReconnectThread(this).start();
        bCancelConfig = true;
        mBtnConfig.setClickable(false);
        mBtnConfig.setVisibility(View.INVISIBLE);
        pgBar.setVisibility(View.VISIBLE);
        Thread stopConfigThread = new StopConfigThread(this);
        stopConfigThread.start();


    }

    /**
     * Replaces info.txt under AppConfig.DEFAULT_APP_ROOT_PATH with the given text. I/O failures
     * are only printed, and the stream is closed in finally.
     */
    public void configInfo(String content) {
        FileOutputStream writer = null;
        File file;
        try {
            String path = AppConfig.DEFAULT_APP_ROOT_PATH + "info.txt";
            file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            writer = new FileOutputStream(file);
            writer.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts as connected when the Wi-Fi NetworkInfo says so, or else when the supplicant reports
     * COMPLETED, which is reached before DHCP hands out an address.
     */
    private boolean isWiFiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWiFiConnect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (!isWiFiConnect) {
            WifiManager wifinanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifinanager.getConnectionInfo();
            if (wifiinfo.getSupplicantState() == SupplicantState.COMPLETED) {
                isWiFiConnect = true;
            }
        }
        return isWiFiConnect;
    }

    /**
     * Switches the UI into the running state (stop button, spinner, mode text, scan menu disabled)
     * and starts simpleconfig on a new thread. It touches views, so it must run on the UI thread.
     */
    public final void readyConfig() {
        bCancelConfig = false;
        pgBar.setVisibility(View.VISIBLE);
        mBtnConfig.setText(R.string.stop_config);
        mBtnConfig.setOnClickListener(stopConfig);
        if (ConfigMode.NORMAL_CONFIG_MODE.equals(configMode)) {
            configResult.setText(R.string.cancel_config_status);
        } else if (ConfigMode.SOFT_AP_MODDE.equals(configMode) && isAdded()) {
            configResult.setText(getString(R.string.config_connect_soft_ap, DEVICE_SOFT_AP_SSID));
        }
        mConfigStatus = true;
        getContext().invalidateOptionsMenu();
        Thread simpleConfig = new Thread(simpleconfig);
        simpleConfig.start();
    }
}
