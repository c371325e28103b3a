/*
 * Adds a device through its own Wi-Fi access point. StartConfig saves the home SSID, BSSID and
 * password, opens the system Wi-Fi settings, waits for the phone to join the device AP and sends
 * the home credentials through the native SCLib. It then branches on isOldConfig: one flow polls
 * the network and starts queryRegister, the other waits for the home network and for a success
 * ACK. The blocking methods post message codes to ConfigSoftAPHandler, which updates the views
 * and, on the ACK, starts the UDP exchange with the device and a work-server lookup;
 * startServerTransfer runs a second exchange with the manage server over TCP port 9503. Progress
 * lives in public fields and in the static stepInfo, hint, stepNum and exitSoftAP, and stopConfig
 * or onDestroy end the loops by setting bCancelConfig, TimesupFlag_cfg or exitSoftAP.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppSettings;
import unnamed.StopConfigClickListener2;
import unnamed.StopConfigThread;
import unnamed.ServerTransferUiRunnable;
import unnamed.ConfigSoftAPTimeOutListener;
import unnamed.SimpleConfigTask;
import unnamed.ReadyConfigClickListener;
import unnamed.SoftApTimeoutListener;
import unnamed.WifiStateReceiver;
import unnamed.ConfigSoftAPFinishListener;
import unnamed.WifiScanClickListener;
import unnamed.SoftApUdpReceiver;
import unnamed.SoftApBroadcastTask;
import unnamed.SoftApQueryRegisterTask;
import unnamed.ServerAddressThread2;
import unnamed.JsonArrayUtils;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.WifiConfigHelper;

public class ConfigSoftAPFragment extends BeadFragment implements View.OnClickListener {
    /**
     * Also the page name given to analytics page tracking in onResume and onPause.
     */
    public final String TAG = "ConfigSoftAPFragment";
    public TextView mTvNote;
    public LinearLayout mEtPassword;
    public TextView mTvSSID;
    public BootstrapButton mBtnConfig;

    static {
        // Loaded in a static initializer, so the native code behind SCLibrary is present before
        // any instance's SCLib field calls into it.
        System.loadLibrary("simpleconfiglib");
    }

    /* Convert a little-endian IPv4 integer to dotted notation */
    private String IntegerLE2IPStr(int ipIntegerLE){
        int part1 = ipIntegerLE & 0xff;
        int part2 = (ipIntegerLE >> 8) & 0xff;
        int part3 = (ipIntegerLE >> 16) & 0xff;
        int part4 = (ipIntegerLE >> 24) & 0xff;
        return part1+"."+part2+"."+part3+"."+part4;
    }

    /* Access to the server transfer to client and server response */
    public PrintWriter pw;
    /**
     * The writer, the three stream fields and serverTransferSocket are shared by the tcp* methods
     * and closed together by stopServerTransfer, which checks each for null so it can run after a
     * partial setup.
     */
    public DataInputStream dis ;
    public InputStream is;
    public OutputStream os;
    /**
     * Opened to the manage server on port 9503 by initTcpSocket or reCreateTcpSocket;
     * reCreateTcpSocket replaces the reference, so later reads use the new connection.
     */
    public Socket serverTransferSocket = null;
    /**
     * Created fresh in each startServerTransfer run; jumpToConfigFailed calls removeCallbacks on
     * it, so it must exist before that method is used.
     */
    public AppMonitor tcpSocketTimeout;
    public boolean isSocketInit;
    /**
     * Reset to false at the start of startServerTransfer; initTcpSocket checks it before each
     * connect attempt and stops retrying once it is true.
     */
    public boolean isTimeOut;
    public String clientId;
    /**
     * Set true by StartConfig once its home-network wait ends; the ACK handler checks it to decide
     * whether it must report the home-AP step itself.
     */
    public boolean reconnectHomeWifiResult = false;
    /**
     * True when StartConfig gave up waiting for the home network; that run then ends in
     * ConfigSuccessFragment with a null Deviceinfo.
     */
    public boolean reconnectHomeWifiTimeout = false;

    /* configuration status return value */
    public static final int WIFI_DISCONNECTED = 0x102;
    /**
     * Message codes handled by ConfigSoftAPHandler; the handler treats what == 0 as the
     * simple-config ACK, and none of these values reuse 0.
     */
    public static final int SET_DEVICE_BROKER_SUCCESS = 0x104;
    public static final int SET_DEVICE_BROKER_ERROR = 0x105;
    public static final int CONNECT_DEVICEAP_FAILED = 0x107;
    public static final int CONNECT_HOMEWIFI_FAILED = 0x108;
    public static final int GET_WORK_SERVER_ERROR = 0x109;
    public static final int GET_WORK_SERVER_FAIL = 0x10A;
    /**
     * With a String obj the handler shows that text; with a null obj it shows msg.arg1 as a string
     * resource id.
     */
    public static final int CHANGE_CONFIG_STATUS = 0x10B;
    public static final int CONNECT_DEVICEAP_SUCCESS = 0x10C;
    public static final int CONNECT_HOMEWIFI_SUCCESS = 0x10D;
    public static final int QUERY_DEVICE_REGISTER_FAIL = 0x10E;
    /**
     * Restores the start screen after stopConfig hid the button; the handler drops it when the
     * fragment has no activity.
     */
    public static final int SET_BUTTON_CLICKABLE = 0x10F;

    /**
     * Taken from the first connected-station entry in the ACK handler and passed to
     * SendBrokerToDevice.
     */
    public String deviceIP;
    /**
     * The value WifiInfo.getSSID reports when the SSID is not known; onResume ignores it, so
     * wifiSSID keeps its last real name.
     */
    public static final String UNKNOW_SSID = "<unknown ssid>";
    /**
     * Static, so shared by every instance: onDestroy sets it, StartConfig clears it, and the
     * handler skips view updates while it is set.
     */
    public static boolean exitSoftAP;
    public TextView configResult;
    /**
     * StartConfig waits for wifiSSID to equal this exactly, and the home-network loop treats a
     * current SSID containing it as still being on the device AP.
     */
    public static final String DEVICE_SOFT_AP_SSID = "@RSC-homedev-9";
    public static final String DEVICE_SOFT_AP_PASSWORD = "12345678";
    public static final String DEVICE_SOFT_AP_WIFI_SECURITY = "2";
    /**
     * Set by both work-server failure messages in the handler.
     */
    public boolean getServerFail = false;
    public boolean receiveDeviceBatteryTimeOut = false;
    /**
     * Set by stopConfig and cleared by StartConfig and readyConfig; the ping, home-network and
     * result loops in StartConfig, tcpReceiveCfgInfo and the posted SendBrokerToDevice call check
     * it and stop.
     */
    public boolean bCancelConfig = false;
    /**
     * Static builders for the numbered step lines and the current hint; StartConfig empties both
     * and resets stepNum, and later steps append a newline, the number and the text, so the lines
     * read 1, 2, 3 in order.
     */
    public static StringBuilder stepInfo = new StringBuilder();
    public static StringBuilder hint = new StringBuilder();
    /**
     * Set true by StartConfig; being static it stays readable after this fragment ends.
     */
    public static boolean isSoftApMode = false;
    public ProgressBar pgBar;
    /**
     * Null until a getWorkServer call succeeds; getServerConfig treats a null work_server_ip as a
     * failed lookup.
     */
    public String work_server_domain = null;
    public String work_server_ip = null;
    public int work_server_port = 0;
    /**
     * The broker's updateDate from the register reply, stored on the Deviceinfo on success.
     */
    public long device_add_time = 0;
    public String work_server_userId = null;
    public String work_server_password = null;
    /**
     * Last error_code from the register reply; getServerConfig posts GET_WORK_SERVER_ERROR instead
     * of GET_WORK_SERVER_FAIL when it is non-zero, and error_message supplies the toast text.
     */
    public int error_code = 0;
    public String error_message = "";
    public String version;
    /**
     * Updated from battery_cap in the device reply, falling back to -10 when absent; wifiSignal
     * likewise comes from wifi_rssi with a fallback of 0.
     */
    public int battery = -10;
    public int wifiSignal = 0;
    /**
     * True while no config run is waiting: StartConfig clears it; the ACK, stopConfig, onDestroy
     * and tcpReceiveCfgInfo set it, which ends StartConfig's result wait loop.
     */
    public boolean TimesupFlag_cfg = true;

    /**
     * The hosting activity, cast to BeadFragmentActivity wherever the fragment is swapped.
     */
    public Context mContext;

    /**
     * Guards registerReceiver in onCreateView and unregisterReceiver in onDestroy so each runs
     * once per registration; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public boolean mReceiverRegistered = false;
    /**
     * Lock held by getServerAddress for its whole retry loop and by getServerConfig while it reads
     * the results, so the config is built only after the lookup has finished.
     */
    public Object finishGetWorkServer = new Object();

    public final int cfgDeviceNumber = 1;

    public static int stepNum = 0;
    /**
     * Set when sending Wi-Fi info to the device fails, so the home-network success step is not
     * added as step 3.
     */
    public boolean isStep2Failed = false;

    public boolean switchWifi = false;
    /**
     * Set by the ACK handler; StartConfig's home-network loop returns as soon as it sees it.
     */
    public boolean softAPSuccessACK = false;
    /**
     * Read by StartConfig's home-network loop; when true the loop ends without counting toward its
     * timeout.
     */
    public boolean isHomeWifiConnected = false;
    public boolean isSoftAPConnected = false;
    public static final String defaultPINcode = "";

    /**
     * Set from the station Name in the ACK handler or from deviceId in the TCP cfg reply; its
     * first character picks the device type on success.
     */
    public String currentDeviceID;

    /**
     * Reply of softAP_cmd_send; it is not reset between runs, and isOldConfig on it picks the old
     * or new flow.
     */
    public String softApSendResult = "";
    public boolean hasReceivedUDP = false;
    /**
     * Volatile so the spin loop in the ACK handler's worker thread sees the write made by
     * getServerAddress.
     */
    public volatile boolean startGetServerAddress = false;
    /**
     * Home network name with quotes removed, its BSSID and the password; they are sent to the
     * device through SCLib and in the TCP and server-config JSON.
     */
    public String comparedSSID = "";
    public String comparedBSSID = "";
    public String comparedPWD = "";
    public WifiManager mWifiManager;
    public WifiInfo wifiInfo;
    /**
     * Unquoted SSID from the last onResume; StartConfig polls it to detect joining the device AP
     * and rejoining the home network.
     */
    public String wifiSSID = null;
    /**
     * Native simple-config wrapper; initConfig starts its session and onDestroy calls rtk_sc_exit.
     */
    public SCLibrary SCLib = new SCLibrary();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; the blocking methods post view changes through it.
     */
    public ConfigSoftAPHandler handler = new ConfigSoftAPHandler();
    /**
     * Reads and updates the SSID/password file through ParseSsidPasswdFile and
     * UpdateSsidPasswdFile; initConfig sets its key from SCLib.WifiGetMacStr().
     */
    public FileOps fileOps = new FileOps();
    /**
     * UDP socket bound to port 8864 by SendBrokerToDevice; many exit paths close it, and
     * SendBrokerToDevice makes a new one when it is null or closed.
     */
    public DatagramSocket socket;
    public InetAddress deviceAddress;
    /**
     * Created by SendBrokerToDevice; both work-server failure messages call removeCallbacks on it,
     * so they rely on that call having run.
     */
    public AppMonitor receiveUDPTimeout;
    public String WifiConnectStat = "";

    /**
     * Each worker holds this fragment: readyConfig runs simpleconfig on a new thread,
     * SendBrokerToDevice runs sendUDP and receiveUDP, and StartConfig runs queryRegister.
     */
    public Runnable simpleconfig = new SimpleConfigTask(this);

    /**
     * startConfig and stopConfig are swapped onto mBtnConfig as a run starts, stops or fails.
     */
    public View.OnClickListener startConfig = new ReadyConfigClickListener(this);

    /**
     * Registered in onCreateView for network-state, scan-result and Wi-Fi-state broadcasts.
     */
    public BroadcastReceiver mReceiver = new WifiStateReceiver(this);

    public Runnable receiveUDP = new SoftApUdpReceiver(this);

    public Runnable sendUDP = new SoftApBroadcastTask(this);

    public Runnable queryRegister = new SoftApQueryRegisterTask(this);

    public View.OnClickListener stopConfig = new StopConfigClickListener2(this);

    @Override
    @SuppressLint("WifiManagerLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_config_softap, container, false);
        mContext = getActivity();
        clientId = AppConfig.getClientId();

        mTvNote = (TextView) view.findViewById(R.id.softap_note);
        mEtPassword = (LinearLayout) view.findViewById(R.id.soft_ap_code);
        mTvSSID = (TextView) view.findViewById(R.id.device_ap_ssid);
        mBtnConfig = (BootstrapButton) view.findViewById(R.id.switch_wifi);
        configResult = (TextView) view.findViewById(R.id.soft_ap_config_ing);
        pgBar = (ProgressBar) view.findViewById(R.id.soft_ap_progress);

        // Starts the SCLib session, routes its messages to a new handler and clears the saved SSID
        // and password in AppSettings before the receiver starts delivering Wi-Fi broadcasts.
        initConfig();
        mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = mWifiManager.getConnectionInfo();
        // Registered only once even if the view is rebuilt; onDestroy holds the matching
        // unregister.
        if (!mReceiverRegistered) {
            mReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getContext().registerReceiver(mReceiver, filter);
        }

        mBtnConfig.setOnClickListener(startConfig);
        return view;
    }

    /**
     * Clicks go through the startConfig and stopConfig listeners set on mBtnConfig, so this
     * interface method does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Exits the native simple-config session started in initConfig.
        SCLib.rtk_sc_exit();

        // Clears the SSID, BSSID and password that this class keeps in AppSettings.serverUrl,
        // appKey and deviceId.
        AppSettings.serverUrl = null;
        AppSettings.appKey = null;
        AppSettings.deviceId = null;

        if (null != socket && !socket.isClosed()) {
            socket.close();
        }
        // Setting both flags lets the background loops that test them stop, and makes the handler
        // skip view updates.
        exitSoftAP = true;
        TimesupFlag_cfg = true;

        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            getContext().unregisterReceiver(mReceiver);
        }

        AppContext.softApConfiguringFlag = false;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Marks that the user came back to this screen, so StartConfig's wait loops report a
        // return without the expected SSID as a failure.
        switchWifi = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // Refreshed on each resume, which includes coming back from the Wi-Fi settings screen that
        // StartConfig opens.
        wifiInfo = mWifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        Log.d(TAG,"[CFG]ssid = " + ssid);

        if (ssid != null && !(ssid.equals(UNKNOW_SSID))) {
            // API 17 and 18 strip surrounding quotes by hand, API 19 and up use
            // WifiConfigHelper.unquoted, and older versions keep the value as returned. Example: a
            // quoted "Home" becomes Home.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ssid = WifiConfigHelper.unquoted(ssid);
            }

            wifiSSID = ssid;
            fileOps.ParseSsidPasswdFile(ssid);
        }

        // With any active network, serverUrl gets the SSID and appKey the BSSID, even when the
        // SSID is unknown or, on API 16 and below, still quoted.
        if (netWorkInfo != null) {
            AppSettings.serverUrl = ssid;
            AppSettings.appKey = wifiInfo.getBSSID();
            Log.d(TAG, "[CFG]ConnectedSSID = " + AppSettings.serverUrl + ", ConnectedBSSID = " + AppSettings.appKey);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        this.setHasOptionsMenu(true);
        Log.i(TAG, "oncreate");

        // mDataIn carries the home Wi-Fi password; the cast throws ClassCastException for a
        // non-String value and leaves comparedPWD null when nothing was passed.
        comparedPWD = (String) mDataIn;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only sets the action bar title and subtitle; no menu is inflated here.
        initActionBar();
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts as Back; returning false lets normal menu processing continue.
        if (id == android.R.id.home) {
            getContext().onBackPressed();
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Disables the scan action on this screen and makes its icon transparent.
        setItemEnabled(menu, R.id.action_scan, false);
    }

    private void setItemEnabled(Menu menu, int id, boolean enabled) {
        MenuItem item = menu.findItem(id);
        // Returns early when the item is missing or already in the requested state, so the icon
        // changes only on a real switch.
        if (item == null || item.isEnabled() == enabled) return;

        item.setEnabled(enabled);
        if (item.getIcon() != null) {
            // mutate() gives this item its own drawable state, so changing alpha does not alter
            // other users of the same drawable resource.
            Drawable icon = item.getIcon().mutate();
            icon.setAlpha(enabled ? 255 : 0);
            item.setIcon(icon);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getContext().getSupportActionBar();
        actionBar.setTitle(getContext().getString(R.string.add_device));
        actionBar.setSubtitle(getContext().getString(R.string.config_info));
    }

    private void initConfig() {
        // Starts the native session, then routes its messages to a new ConfigSoftAPHandler; this
        // is a separate instance from the handler field but runs the same handleMessage on this
        // fragment.
        SCLib.rtk_sc_init();
        SCLib.TreadMsgHandler = new ConfigSoftAPHandler();

        SCLib.WifiInit(getActivity());
        // The phone's Wi-Fi MAC string becomes the fileOps key.
        fileOps.SetKey(SCLib.WifiGetMacStr());
        AppSettings.serverUrl = null;
        AppSettings.deviceId = null;
    }

    public void OpenWifiPopUp() {
        Log.d(TAG, "[CFG]WIFI is off");
        // Not cancelable, so the user must pick turn-on-Wi-Fi (WifiScanClickListener) or exit
        // (ConfigSoftAPFinishListener).
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.WIFI_disable))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.turn_on_wifi),new WifiScanClickListener(this))
                .setNegativeButton(getString(R.string.exit), new ConfigSoftAPFinishListener(this));
        builder.show();
    }

    /**
     * Runs one full soft-AP config and blocks for long stretches (about 60 s waiting for the
     * device AP, about 30 s for the home network, about 32 s for the result), so it must run off
     * the main thread; it changes views only through handler messages. Flow: save credentials,
     * init the soft-AP sender, open Wi-Fi settings, wait for the device SSID, send the home
     * credentials, then either poll the network and query registration or wait for the home
     * network and the ACK.
     */
    @SuppressLint("StringFormatInvalid")
    public void StartConfig() {
        Log.d(TAG, "[CFG]start config, IsOpenNetwork: " + AppSettings.debugMode + ", ConnectedSSID=" + AppSettings.serverUrl + ", ConnectedBSSID=" + AppSettings.appKey + ", ConnectedPasswd=***");

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID may return a quoted name; only one pair of surrounding quotes is removed before
        // the comparison with the saved values.
        comparedSSID = wifiInfo.getSSID();
        comparedBSSID = wifiInfo.getBSSID();
        Log.d(TAG, "comparedBSSID is " + comparedBSSID);
        if(comparedSSID.startsWith("\"") && comparedSSID.endsWith("\"")){
            comparedSSID = comparedSSID.substring(1,comparedSSID.length() - 1);
        }

        // Credentials are refreshed when no password is stored yet or the phone is on a different
        // SSID than the saved one; otherwise the saved password in AppSettings.deviceId is kept
        // even if comparedPWD differs.
        if (AppSettings.deviceId == null || !comparedSSID.equals(AppSettings.serverUrl)) {
            AppSettings.serverUrl = comparedSSID;
            AppSettings.appKey = wifiInfo.getBSSID();
            AppSettings.deviceId = comparedPWD;
            Log.d(TAG, String.format("[CFG]ssid:%s, password:***", comparedSSID));

            //更新需要保存的账号密码
            fileOps.UpdateSsidPasswdFile();
        }

        // A null password is sent to the native library as an empty string.
        if (null == AppSettings.deviceId) {
            SCLib.rtk_sc_set_password("");
        } else {
            SCLib.rtk_sc_set_password(AppSettings.deviceId);
        }

        /* Hand mode configuration over the device soft AP */
        Log.d(TAG,"hand mode soft ap start");

        // Resets the per-run flags and the shared step text; stale softAPSuccessACK or
        // TimesupFlag_cfg values from the last run would otherwise end the wait loops at once.
        TimesupFlag_cfg = false;
        bCancelConfig = false;
        isSoftApMode = true;
        isStep2Failed = false;
        reconnectHomeWifiResult = false;
        reconnectHomeWifiTimeout = false;
        softAPSuccessACK = false;
        switchWifi = false;
        getServerFail = false;
        receiveDeviceBatteryTimeOut = false;
        exitSoftAP = false;
        isSoftAPConnected = false;
        isHomeWifiConnected = false;
        AppContext.softApConfiguringFlag = true;
        stepInfo.delete(0,stepInfo.length());
        hint.delete(0, hint.length());
        stepNum = 0;
        SCLib.rtk_sc_reset();

        // The phone's current IPv4 address, as an int, goes to SoftAPInit.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        SCLib.SoftAPInit(1, ipAddress, false);
        Log.d(TAG,"SoftAPInit is " + SCLib.SoftAPInit(1, ipAddress, false));

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Sends the user to the system Wi-Fi settings to join the device AP by hand; onResume
        // updates wifiSSID and switchWifi when they come back.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);

        int result = 0;
        int time = 0;
        boolean timeout = false;
        // Polls every 300 ms. Joining the device SSID ends the loop with result -1, used here as a
        // connected marker; returning to this screen on another SSID posts CONNECT_DEVICEAP_FAILED
        // and keeps waiting. After 201 polls (about 60 s) it gives up.
        for (; ; ) {
            if (wifiSSID.equals(DEVICE_SOFT_AP_SSID)) {
                result = -1; // connected to the device soft AP
                break;
            } else if(switchWifi == true){
                switchWifi = false;
                String ssid = wifiSSID;
                String errMsg = getString(R.string.connect_device_ap_fail,ssid);
                Message msg = Message.obtain();
                msg.what = CONNECT_DEVICEAP_FAILED;
                msg.obj = errMsg;
                handler.sendMessage(msg);
            }

            try {
                Thread.sleep(300);
                time++;
                if(time > 200){
                    timeout = true;
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // connected to remote soft ap failed
        if(timeout == true){
            // A timeout forces result 0, which selects the branch below where the device AP counts
            // as not joined.
            result = 0;
        }

        // Here a non-zero result means the device AP was joined; this branch replaces it with 1 or
        // -2 after sending, and the else branch sets -1, now meaning the AP was not joined.
        if(result != 0){
            Message connectDeviceAPSuccess = Message.obtain();
            connectDeviceAPSuccess.what = CHANGE_CONFIG_STATUS;
            connectDeviceAPSuccess.obj = getString(R.string.config_connect_soft_ap_success);
            handler.sendMessage(connectDeviceAPSuccess);

            WifiManager wifiManager3 = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // The DHCP server address on the device AP, as an int, is passed to softAP_cmd_send
            // together with that AP's BSSID.
            int softAP_serverIP = wifiManager3.getDhcpInfo().serverAddress;
            WifiInfo info = wifiManager3.getConnectionInfo();
            String softAp_BSSID = info.getBSSID();
            Log.d(TAG,"handMode softAP_serverIP: " + softAP_serverIP);
            Log.d(TAG,"handMode softAp bssid: " + softAp_BSSID);
            Log.d(TAG, "handmode send: " + comparedSSID + ", ***, " + comparedBSSID);
            // Sends the home SSID, password and BSSID; an empty reply counts as failure (-2) and
            // any non-empty reply as success (1).
            softApSendResult = SCLib.softAP_cmd_send(comparedSSID, AppSettings.deviceId, comparedBSSID, "", softAP_serverIP, softAp_BSSID, 0);
            Log.d(TAG, "handMode sData: " + softApSendResult);
            if (softApSendResult.length() > 0) {
                // new config mode: stop simple config once the device has the wifi info
                if(!isOldConfig(softApSendResult)){
                    SCLib.rtk_sc_exit();
                    Log.d(TAG, "new config mode, exit simple config!");
                }

                result = 1;
                Log.d(TAG,"handMode send wifi info success");
            } else {
                result = -2;
                Log.d(TAG,"handMode send wifi info failed");
            }
        } else {
            result = -1;
        }

        // One CHANGE_CONFIG_STATUS message reports the outcome; getString throws when the fragment
        // is detached, so each case builds text only while isAdded().
        Message msg = Message.obtain();
        msg.what = CHANGE_CONFIG_STATUS;
        // Example: device AP joined and a reply in the old range gives case 1, appends step 1 and
        // step 2 success lines, and the message names comparedSSID.
        switch (result) {
            case 1://send wifi info success
                if(isAdded()){
                    stepNum++;
                    stepInfo.append(stepNum + getString(R.string.stepInfoSuccess1,DEVICE_SOFT_AP_SSID));
                    stepNum++;
                    stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoSuccess2));
                    if(!isOldConfig(softApSendResult)){
                        msg.obj = getString(R.string.config_send_wifi_info_to_device_success1);
                    }else{
                        msg.obj = getString(R.string.config_send_wifi_info_to_device_success, comparedSSID);
                    }
                }
                break;
            case -1://connect devices ap failed
                if(isAdded()){
                    stepNum++;
                    stepInfo.append(stepNum + getString(R.string.stepInfoFailed1,DEVICE_SOFT_AP_SSID));
                    hint.delete(0,hint.length());
                    hint.append(getString(R.string.hint1));
                    if(!isOldConfig(softApSendResult)){
                        msg.obj = getString(R.string.config_connect_soft_ap_failed1);
                    }else{
                        msg.obj = getString(R.string.config_connect_soft_ap_failed, comparedSSID);
                    }
                }
                break;
            case -2://send wifi info failed
                if(isAdded()){
                    stepNum++;
                    stepInfo.append(stepNum + getString(R.string.stepInfoSuccess1,DEVICE_SOFT_AP_SSID));
                    stepNum++;
                    // Marks step 2 as failed so the home-network success step is not added as step
                    // 3 later.
                    isStep2Failed = true;
                    stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoFailed2));
                    hint.delete(0,hint.length());
                    if(!isOldConfig(softApSendResult)){
                        msg.obj = getString(R.string.config_send_wifi_info_to_device_failed1);
                    }else{
                        msg.obj = getString(R.string.config_send_wifi_info_to_device_failed, comparedSSID);
                    }
                }
                break;
            default:
                break;
        }

        // CONNECT_DEVICEAP_SUCCESS is posted whatever the result; the handler uses isOldConfig to
        // choose between the stop button and the reconnect-home prompt.
        handler.sendMessage(msg);
        msg = Message.obtain();
        msg.what = CONNECT_DEVICEAP_SUCCESS;
        handler.sendMessage(msg);

        //check whether the device set successfully or not
        if(!isOldConfig(softApSendResult)) {
            if(result == 1){
                //query register
                for (int i = 0; i < 60; i++) {
                    if (bCancelConfig) {
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (AppContext.pingServerResult(ConfigStep3Fragment.PING_HOST)) {
                        Log.d(TAG, "network is ok");
                        break;
                    }
                }

                Log.d(TAG,"start query device register info");
                new Thread(queryRegister).start();
            }else {
                ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
            }

            // The new flow never runs the home-network loop or the result wait below.
            return;
        }

        time = 0;
        // Cleared so only a return to this screen after this point counts as a failed home
        // reconnect.
        switchWifi = false;
        while (true) {
            // wifiSSID equal to comparedSSID ends the wait at once, without setting
            // reconnectHomeWifiTimeout.
            if (wifiSSID.equals(comparedSSID)) { // re-connected to home AP successfully
                break;
            } else if(switchWifi == true){
                switchWifi = false;
                String ssid = wifiSSID;
                String errMsg = getString(R.string.connect_home_wifi_fail,ssid);
                Message msg2 = Message.obtain();
                msg2.what = CONNECT_HOMEWIFI_FAILED;
                msg2.obj = errMsg;
                handler.sendMessage(msg2);
            }

            try {
                Thread.sleep(300);
                // Once the ACK handler has set softAPSuccessACK, this thread stops and the handler
                // carries the flow on.
                if (softAPSuccessACK == true) {
                    return;
                }

                if (isHomeWifiConnected == false) {
                    if (bCancelConfig == true) {
                        return;
                    }

                    // Only the old flow reaches this loop, so the first test here holds and each
                    // pass without isHomeWifiConnected counts; the 101st pass (about 30 s) sets
                    // the timeout and leaves the loop.
                    if (isOldConfig(softApSendResult) || (!AppContext.isNetworkAvailable()) || (this.wifiInfo.getSSID().contains(DEVICE_SOFT_AP_SSID))) { // not re-connected yet
                        time++;
                        if(time <= 100){
                            continue;
                        }
                        reconnectHomeWifiTimeout = true;
                    }else {
                        Log.d(TAG, "network ok");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted sleep retries the pass without counting it.
                continue;
            }
            // Reached when isHomeWifiConnected is true or after the timeout was set.
            break;
        }

        // Set before the result message so the ACK handler, if it fires later, does not report the
        // home step a second time.
        reconnectHomeWifiResult = true;
        Log.d(TAG,"re-connect to home AP end");
        msg = Message.obtain();
        msg.what = CONNECT_HOMEWIFI_SUCCESS;
        // reconnectHomeWifiResult is always true at this point, so the branch depends only on the
        // timeout.
        if (reconnectHomeWifiResult && !reconnectHomeWifiTimeout) {
            if(isAdded()){
                // Step 3 success is added only after steps 1 and 2 both succeeded, e.g. stepNum 2
                // with isStep2Failed false appends a line starting with 3.
                if(stepNum == 2 && isStep2Failed == false){
                    stepNum++;
                    stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoSuccess3, comparedSSID));
                }

                // result 1 means the device accepted the Wi-Fi info; otherwise the home AP is back
                // but the config failed, and the text names comparedSSID.
                if(result == 1){
                    msg.obj = getString(R.string.config_connect_home_ap_success);
                }else{
                    msg.obj = getString(R.string.config_connect_home_ap_success_config_failed, comparedSSID);
                }
            }
        } else {
            if(isAdded()){
                stepNum++;
                stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoFailed3, comparedSSID));
                hint.delete(0,hint.length());
                hint.append(getString(R.string.hint3));
                msg.obj = getString(R.string.config_connect_home_ap_failed, comparedSSID);
            }
        }
        handler.sendMessage(msg);

        if(reconnectHomeWifiTimeout){
            ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
            return;
        }

        if (result == 1) { //configuration successfully
            time = 0;
            // Waits in 1 s steps until the ACK, stopConfig or onDestroy sets a loop flag; the test
            // time++ > 30 first holds on the 32nd pass (about 32 s), which records step failure 4
            // and ends with a null Deviceinfo.
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // continue in a do-while jumps to the condition, so an interrupted sleep still
                    // rechecks the flags but is not counted.
                    continue;
                }

                if (time++ > 30) { // waiting for the result timed out, config failed
                    if(isAdded()){
                        stepNum++;
                        stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoFailed4));
                        hint.delete(0, hint.length());
                        hint.append(getString(R.string.hint4));
                    }
                    Log.d(TAG, "waiting result ok time out, config failed");
                    ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
                    return;
                }
            } while (!TimesupFlag_cfg && !exitSoftAP && !bCancelConfig);
        } else {
            Log.d(TAG,"config failed");
            if (result == -99) {
                SCLib.rtk_sc_stop();
            } else if (result == -11) {
                Log.e(TAG, "Your Speaker is not Found!");
            }

            // The failure path ends in ConfigSuccessFragment with a null Deviceinfo unless the
            // fragment is exiting.
            if (!exitSoftAP) {
                ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
            }
        }
    }

    // true for an empty result or an address between 1C:CA:E3:C0:00:01 and 1C:CA:E3:C0:5F:FF
    public  boolean isOldConfig(String apName){
        if(apName.equals("")){
            return true;
        }else{
            // The comparison is lexicographic and ignores case, not numeric: "1c:ca:e3:c0:12:34"
            // lies between the bounds and returns true, while "1C:CA:E3:C0:60:00" is above the
            // upper bound and returns false. A null argument throws NullPointerException at the
            // equals call.
            int result1 = apName.compareToIgnoreCase("1C:CA:E3:C0:00:01");
            int result2 = apName.compareToIgnoreCase("1C:CA:E3:C0:5F:FF");

            if(result1 >= 0 && result2 <= 0){
                return true;
            }else
                return false;
        }
    }

    /**
     * Posts a tap-to-return notification: the intent targets this fragment's activity class in the
     * app package, wrapped in a PendingIntent with request code 1 and flags 0, at maximum priority
     * with default sound, vibration and lights; auto-cancel removes it on tap. getActivity must be
     * non-null when called.
     */
    @SuppressLint("NewApi")
    public void showNotification(Context context) {
        Log.d(TAG,"showNotification");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, this.getActivity().getClass());

        intent.setPackage("com.telraria.smarthome");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Notification notification = builder.setContentText(context.getString(R.string.back_to_app))
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(null, true)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(0)
                .build();

        // Removes every notification this app has showing before posting id 3.
        notificationManager.cancelAll();
        notificationManager.notify(3, notification);
    }

    /**
     * Inner Handler bound to the fragment, so each case reads and writes fragment fields and views
     * directly; it runs on the looper it was built on, and both the handler field and
     * SCLib.TreadMsgHandler are instances of it.
     */
    @SuppressLint("HandlerLeak")
    public class ConfigSoftAPHandler extends Handler{
        /**
         * Reference to the enclosing fragment for code that only holds this handler, such as
         * ServerAddressThread2.
         */
        public final ConfigSoftAPFragment fragment = ConfigSoftAPFragment.this;
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg: " + msg);

            switch (msg.what) {
                case 0: // simple config success ACK
                    Log.d(TAG,"[CFG]CfgSuccessACK");

                    // When the run was cancelled, the ACK only marks the wait as over.
                    if (bCancelConfig) {
                        TimesupFlag_cfg = true;
                        Log.d(TAG, "config is canceled");
                    } else {
                        TimesupFlag_cfg = true;
                        List stastaInfoList = new ArrayList();
                        // Fills the list with connected stations; only entry 0 is used, and the
                        // native session is exited once the list is filled.
                        SCLib.rtk_sc_get_connected_sta_info(stastaInfoList);
                        SCLib.rtk_sc_exit();

                        // Any failure reading entry 0 (empty list, missing key, entry not a map)
                        // posts SET_DEVICE_BROKER_ERROR and closes the UDP socket.
                        try {
                            deviceIP = ((HashMap) stastaInfoList.get(0)).get("IP").toString();
                            currentDeviceID = ((HashMap) stastaInfoList.get(0)).get("Name").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(SET_DEVICE_BROKER_ERROR);
                            if (socket != null && ! socket.isClosed()) {
                                socket.close();
                            }

                            return;
                        }

                        // Lets StartConfig's home-network loop stop now that this handler takes
                        // over.
                        softAPSuccessACK = true;

                        // If the ACK arrives before StartConfig finished its home wait, this
                        // handler reports the home step itself, adding step 3 only after steps 1
                        // and 2.
                        if (reconnectHomeWifiResult == false) {
                            // show connect route ACK
                            if (isAdded()) {
                                Message m = Message.obtain();
                                m.what = CONNECT_HOMEWIFI_SUCCESS;
                                m.obj = getString(R.string.config_connect_home_ap_success);
                                handler.sendMessage(m);
                            }
                        }

                        if (reconnectHomeWifiResult == false) {
                            if (stepNum == 2) {
                                if (isAdded()) {
                                    stepNum++;
                                    stepInfo.append("\n"+ stepNum + getString(R.string.stepInfoSuccess3, comparedSSID));
                                }
                            }
                        }

                        if (isAdded()) {
                            Message m = Message.obtain();
                            m.what = CHANGE_CONFIG_STATUS;
                            m.obj = getString(R.string.config_receive_cfg_ack_softap);
                            handler.sendMessage(m);
                        }

                        if (isAdded()) {
                            stepNum++;
                            stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess4));
                        }

                        /* 设备验证 */
                        List<String> validDeviceIDs = new ArrayList<>();
                        validDeviceIDs.add("11C01001");
                        validDeviceIDs.add("11C10010");
                        validDeviceIDs.add("11C00100");
                        validDeviceIDs.add("11C01000");
                        validDeviceIDs.add("11C10000");
                        validDeviceIDs.add("11C00000");
                        validDeviceIDs.add("11C01003");
                        validDeviceIDs.add("11C10030");
                        validDeviceIDs.add("11C00300");
                        validDeviceIDs.add("11C03000");
                        validDeviceIDs.add("11C30000");

                        // IDs shorter than 12 characters, or whose characters at index 4 to 11
                        // match a listed code, stop here: the ID is shown in a dialog, the UDP
                        // socket is closed and no broker is sent. Example: "AB1211C01001XYZ"
                        // yields "11C01001", which is listed. The length test runs first, so
                        // substring(4, 12) never sees a short ID.
                        if (currentDeviceID.length() < 12 || validDeviceIDs.contains(currentDeviceID.substring(4, 12))) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.note)
                                    .setMessage("产品序列号：" + currentDeviceID)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();

                            if (socket != null && ! socket.isClosed()) {
                                socket.close();
                            }

                            return;
                        }

                        // Waits off the handler thread: up to 6 network checks 500 ms apart (about
                        // 3 s), then starts ServerAddressThread2 and spins in 50 ms steps until
                        // getServerAddress has set startGetServerAddress.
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
                                break;
                            }
                        }

                        new ServerAddressThread2(ConfigSoftAPHandler.this).start();
                        while (startGetServerAddress == false) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Posts back to the handler's looper, so SendBrokerToDevice and its socket
                        // setup run there; a cancel in the meantime drops the call.
                        ConfigSoftAPHandler.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bCancelConfig) return;
                                Log.d(TAG, "[CFG]currentDeviceID: " + currentDeviceID + ", deviceIP: " + deviceIP);
                                SendBrokerToDevice(deviceIP);
                            }
                        });
                            }
                        }).start();
                    }
                    break;

                case WIFI_DISCONNECTED:
                    Log.d(TAG,"[CFG]WIFI_DISCONNECTED");
                    // Stops the native session and returns the button to its start state.
                    SCLib.rtk_sc_stop();
                    // shut down Progress Bar
                    pgBar.setVisibility(View.INVISIBLE);

                    mBtnConfig.setText(R.string.connect_to_device_ap);
                    mBtnConfig.setOnClickListener(startConfig);

                    break;

                case SET_DEVICE_BROKER_SUCCESS:
                    Log.d(TAG, "[CFG]SET_DEVICE_BROKER_SUCCESS");

                    // Success closes the UDP socket before building the Deviceinfo.
                    if (null != socket && !socket.isClosed()) {
                        socket.close();
                    }

                    if (currentDeviceID != null) {
                        // create device info by deviceType
                        Deviceinfo deviceinfo = null;
                        // The first character selects type and label; the label is a string
                        // resource plus the ID's last 7 characters, e.g. "S12345678901" gives
                        // SMOKE_ALARM and a label ending "5678901". "C" and "D" both map to
                        // POWER_STRIP, and any other letter leaves deviceinfo null.
                        String deviceType = currentDeviceID.substring(0, 1);

                        switch (deviceType) {
                            case "J":
                                String view_name = mContext.getString(R.string.crystalbell) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(view_name, currentDeviceID, EnumDeviceType.CRYSTAL_BELL, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "S":
                                String smoke_alarm_view_name = mContext.getString(R.string.smokealarm) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(smoke_alarm_view_name, currentDeviceID, EnumDeviceType.SMOKE_ALARM, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "C":
                                String derail_view_name = mContext.getString(R.string.derail) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(derail_view_name, currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "D":
                                String door_view_name = mContext.getString(R.string.door_view) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(door_view_name, currentDeviceID, EnumDeviceType.POWER_STRIP, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "B":
                                String doorbell_view_name = mContext.getString(R.string.doorbell) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(doorbell_view_name, currentDeviceID, EnumDeviceType.DOOR_BELL, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                            case "M":
                                String peephole_view_name = mContext.getString(R.string.peephole) + new String(currentDeviceID).substring(currentDeviceID.length() - 7);
                                deviceinfo = new Deviceinfo(peephole_view_name, currentDeviceID, EnumDeviceType.PEEP_HOLE, work_server_ip, battery, device_add_time, version, wifiSignal);
                                break;
                        }

                        // change to config success.
                        ((BeadFragmentActivity) mContext).ChangeFragment(ConfigSuccessFragment.class, deviceinfo);
                    }

                    break;

                case SET_DEVICE_BROKER_ERROR:
                    Log.d(TAG,"[CFG]SET_DEVICE_BROKER_ERROR");
                    if (null != socket && !socket.isClosed()) {
                        socket.close();
                    }

                    // Failure switches to the success screen with a null Deviceinfo unless the
                    // fragment is exiting.
                    if (! exitSoftAP) {
                        ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
                    }
                    break;

                case CONNECT_HOMEWIFI_FAILED:// reconnect Home route failed
                    // Shows the failure text in red (0xffff0000 is opaque red in ARGB) and hides
                    // the progress bar, leaving views alone after onDestroy.
                    if (!exitSoftAP) {
                        pgBar.setVisibility(View.INVISIBLE);
                        String info2 = (String) msg.obj;
                        configResult.setText(info2);
                        configResult.setTextColor(0xffff0000);
                    }
                    break;

                case CONNECT_DEVICEAP_FAILED: // Connect device ssid failed,return instructions
                    if (!exitSoftAP) {
                        pgBar.setVisibility(View.INVISIBLE);
                        String errInfo = (String)msg.obj;
                        configResult.setText(errInfo);
                        configResult.setTextColor(0xffff0000);
                    }
                    break;

                case CHANGE_CONFIG_STATUS://change configure config_status
                    if (!exitSoftAP) {
                        // A null obj means the sender put a string resource id in arg1, as
                        // getServerConfig does; 0xff333333 is an opaque dark grey.
                        if (((String)msg.obj) == null) {
                            configResult.setText(msg.arg1);
                            configResult.setTextColor(0xff333333);
                        } else {
                            String errString = (String) msg.obj;
                            configResult.setText(errString);
                            configResult.setTextColor(0xff333333);
                        }
                    }
                    break;

                case CONNECT_DEVICEAP_SUCCESS: //connected derail ap,change configure UI
                    // New flow shows progress and the stop button. Old flow, which includes an
                    // empty send reply, asks the user to rejoin the home network named by
                    // comparedSSID and hides mEtPassword.
                    if (!exitSoftAP) {
                        if (!isOldConfig(softApSendResult)) {
                            pgBar.setVisibility(View.VISIBLE);
                            mBtnConfig.setText(R.string.stop_config);
                            mBtnConfig.setOnClickListener(stopConfig);
                        } else {
                            pgBar.setVisibility(View.INVISIBLE);
                            mBtnConfig.setText(R.string.connect_to_home_wifi);
                            mTvNote.setText(R.string.softAp_note_detail1);
                            mTvSSID.setText(comparedSSID);
                            mEtPassword.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                case CONNECT_HOMEWIFI_SUCCESS://connect to home route successfully,cancel or send request
                    if (!exitSoftAP) {
                        pgBar.setVisibility(View.VISIBLE);
                        mBtnConfig.setText(R.string.stop_config);
                        mBtnConfig.setOnClickListener(stopConfig);

                        String homeAPSuccessInfo = (String) msg.obj;
                        configResult.setText(homeAPSuccessInfo);
                        configResult.setTextColor(0xff333333);
                    }
                    break;

                case GET_WORK_SERVER_ERROR: //server answered with an error
                    // error_message comes from the last register reply that had a non-zero
                    // error_code.
                    Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    Log.d(TAG, error_message);
                    getServerFail = true;
                    // Cancels the UDP receive monitor; requires SendBrokerToDevice to have created
                    // receiveUDPTimeout.
                    receiveUDPTimeout.removeCallbacks();
                    if (null != socket && !socket.isClosed()) {
                        socket.close();
                    }

                    // Returns the screen to its start state so the user can retry.
                    if (!exitSoftAP) {
                        mTvNote.setText(R.string.softAp_note_detail);
                        mBtnConfig.setText(R.string.connect_to_device_ap);
                        mBtnConfig.setOnClickListener(startConfig);
                        mBtnConfig.setVisibility(View.VISIBLE);
                        pgBar.setVisibility(View.INVISIBLE);
                        mEtPassword.setVisibility(View.VISIBLE);
                        mTvSSID.setText(R.string.device_ap);
                        configResult.setText("");
                        configResult.setTextColor(0xff333333);
                    }
                    break;

                case GET_WORK_SERVER_FAIL: //unable to get server info
                    Log.d(TAG,"GET_WORK_SERVER_FAIL");
                    getServerFail = true;

                    /* tell the start config thread to drop the config */
                    receiveUDPTimeout.removeCallbacks();

                    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A null ConnectivityManager only shows the bad-network toast and closes the
                    // socket; the screen is not reset.
                    if (connectivityManager == null) {
                        Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_LONG).show();
                        if (null != socket && !socket.isClosed()) {
                            socket.close();
                        }
                    } else {
                        if (!exitSoftAP) {
                            Toast.makeText(mContext, R.string.get_server_fail, Toast.LENGTH_LONG).show();
                            mTvNote.setText(R.string.softAp_note_detail);
                            mBtnConfig.setText(R.string.connect_to_device_ap);
                            mBtnConfig.setOnClickListener(startConfig);
                            mBtnConfig.setVisibility(View.VISIBLE);
                            pgBar.setVisibility(View.INVISIBLE);
                            mEtPassword.setVisibility(View.VISIBLE);
                            mTvSSID.setText(R.string.device_ap);
                            configResult.setText("");
                            configResult.setTextColor(0xff333333);
                            if (null != socket && !socket.isClosed()) {
                                socket.close();
                            }
                        }
                    }
                    break;

                case SET_BUTTON_CLICKABLE:
                    // getActivity is null once the fragment is detached, and the message is then
                    // ignored.
                    if (getActivity() == null) {
                        break;
                    }
                    mTvNote.setText(R.string.softAp_note_detail);
                    mTvSSID.setText(DEVICE_SOFT_AP_SSID);
                    mEtPassword.setVisibility(View.VISIBLE);
                    configResult.setText("");
                    configResult.setTextColor(0xff333333);
                    // Undoes the hidden, unclickable button left by stopConfig.
                    mBtnConfig.setClickable(true);
                    mBtnConfig.setVisibility(View.VISIBLE);
                    pgBar.setVisibility(View.INVISIBLE);
                    break;

                case QUERY_DEVICE_REGISTER_FAIL:
                    Log.d(TAG,"query device register info failed");
                    ((BeadFragmentActivity)mContext).ChangeFragment(ConfigSuccessFragment.class, null);
                    break;
            }
        }
    }

    /**
     * Cancels a run and touches views, so it runs on the main thread: restores the start button,
     * closes the UDP socket, sets TimesupFlag_cfg and bCancelConfig so the StartConfig and TCP
     * loops return, and stops the native sessions. The button then stays hidden and unclickable
     * with progress shown while StopConfigThread runs; SET_BUTTON_CLICKABLE brings it back.
     */
    public final void stopConfig() {
        Log.d(TAG, "stop config");
        mBtnConfig.setText(R.string.connect_to_device_ap);
        mBtnConfig.setOnClickListener(startConfig);
        pgBar.setVisibility(View.INVISIBLE);
        configResult.setText(R.string.quit_config_status);

        if (null != socket && ! socket.isClosed()) {
            socket.close();
        }

        TimesupFlag_cfg = true;
        SCLib.rtk_sc_stop();
        SCLib.SoftAP_ss_close();
        AppContext.softApConfiguringFlag = false;

        bCancelConfig = true;
        mBtnConfig.setClickable(false);
        mBtnConfig.setVisibility(View.INVISIBLE);
        pgBar.setVisibility(View.VISIBLE);

        new StopConfigThread(this).start();
    }

    /**
     * Clears the cancel flag before the worker starts so its loops do not see a stale cancel,
     * shows progress, then runs simpleconfig on a new thread.
     */
    public final void readyConfig() {
        bCancelConfig = false;
        pgBar.setVisibility(View.VISIBLE);
        configResult.setText(R.string.init_configuration);
        configResult.setTextColor(0xff333333);
        new Thread(simpleconfig).start();
    }

    /**
     * Prepares the UDP socket on port 8864, resolves the device IP, then starts the sendUDP
     * sender, creates a 30000L AppMonitor with SoftApTimeoutListener and starts the receiveUDP
     * reader.
     */
    private void SendBrokerToDevice(String ip) {
        Log.d(TAG, "[CFG]SendBrokerToDevice");
        try {
            if (socket == null) {
                Log.d(TAG, "socket is null, create new socket");
                // Constructed unbound with null so setReuseAddress takes effect before bind,
                // letting a new socket take port 8864 soon after an old one closed.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(8864));
            }
            if (socket.isClosed()) {
                Log.d(TAG, "socket is closed");
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(8864));
            }
        } catch (SocketException e) {
            e.printStackTrace();
            Log.d(TAG, "socket exception: " + e.toString());
            // Two more tries, 30 ms apart, each creating a fresh socket; the loop stops at the
            // first bind that succeeds.
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    Log.d(TAG, "socket create exception, create new socket");
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(8864));
                    break;
                } catch (SocketException e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "socket exception: " + e.toString());
                }
            }
        }

        try {
            // getByName on a numeric IP string parses it without a DNS lookup; on failure
            // deviceAddress keeps its previous value.
            deviceAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        new Thread(sendUDP).start();
        receiveUDPTimeout = new AppMonitor(30000L);
        receiveUDPTimeout.setOnTimeOutListener(new SoftApTimeoutListener(this));
        receiveUDPTimeout.update();
        new Thread(receiveUDP).start();
    }

    public final void getServerAddress(String deviceId, String clientID) {
        // Sets startGetServerAddress as soon as it holds the lock, releasing the worker spinning
        // in the ACK handler while getServerConfig still waits for the lock. It then tries
        // getWorkServer up to 3 times with a 1 s sleep before each, so the lock is held at least 3
        // s and longer when HTTP calls time out.
        synchronized (finishGetWorkServer) {
            startGetServerAddress = true;
            Log.d(TAG, "[CFG]start to get work server");
            int i = 0;
            while (i < 3) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getWorkServer(deviceId, clientID, AppConfig.config_defaultManageServerURI)) {
                    Log.d(TAG, "get work server successful");
                    break;
                }
                i++;
                Log.d(TAG, "[CFG]fail to get work IP from main server " + i + " times");
            }
        }
    }

    /**
     * Builds the server config JSON (wifi_cfg, schedule_server with main then backup at port 80,
     * mqtt_server from the work_server fields, ota_cfg) and returns it as bytes after a cfg:
     * prefix. A missing lookup, a null work-server IP or a resolve error posts a work-server
     * failure, records step failure 7 and returns null.
     */
    public final byte[] getServerConfig() {
        JsonObject config = new JsonObject();
        // Taking the lock waits for getServerAddress to finish, so the work_server fields hold
        // that lookup's results.
        synchronized (finishGetWorkServer) {
            try {
                JsonObject wifiCfg = new JsonObject();
                wifiCfg.put("ssid", comparedSSID);
                wifiCfg.put("passwd", comparedPWD);

                JsonObject mainServer = new JsonObject();
                String mainServerUri = AppConfig.config_defaultManageServerURI;
                Log.d(TAG, "begin resolve host");
                // Host names resolve to IP strings here; an UnknownHostException lands in the
                // catch and fails the whole config.
                String mainServerIp = InetAddress.getByName(mainServerUri).getHostAddress();
                Log.d(TAG, "resolve host success");
                mainServer.put("domain", mainServerUri);
                mainServer.put("ip", mainServerIp);
                mainServer.putInt("port", 80);

                JsonObject backupServer = new JsonObject();
                String backupServerUri = AppConfig.config_defaultBackupManageServerURI;
                String backupServerIp = InetAddress.getByName(backupServerUri).getHostAddress();
                backupServer.put("domain", backupServerUri);
                backupServer.put("ip", backupServerIp);
                backupServer.putInt("port", 80);

                JsonObject mqttServer = new JsonObject();
                // False means getServerAddress never ran, so there is no lookup result to use.
                if (!startGetServerAddress) {
                    Log.d(TAG, "get work server ip failed");
                    handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                    if (isAdded()) {
                        stepNum++;
                        stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
                        hint.delete(0, hint.length());
                    }
                    return null;
                }

                if (work_server_ip == null) {
                    Log.d(TAG, "work server ip is null");
                    Message msg = Message.obtain();
                    msg.what = CHANGE_CONFIG_STATUS;
                    msg.arg1 = R.string.config_get_work_server_failed;
                    handler.sendMessage(msg);
                    // A non-zero error_code means the server answered with an error and its
                    // message is shown; otherwise the lookup failed outright.
                    if (error_code != 0) {
                        handler.sendEmptyMessage(GET_WORK_SERVER_ERROR);
                        if (isAdded()) {
                            stepNum++;
                            stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
                            hint.delete(0, hint.length());
                        }
                        return null;
                    }
                    handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                    if (isAdded()) {
                        stepNum++;
                        stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
                        hint.delete(0, hint.length());
                    }
                    return null;
                }

                if (isAdded()) {
                    stepNum++;
                    stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess7));
                }
                Message msg = Message.obtain();
                msg.what = CHANGE_CONFIG_STATUS;
                msg.arg1 = R.string.config_get_work_server_success;
                handler.sendMessage(msg);

                mqttServer.put("domain", work_server_domain);
                mqttServer.put("ip", work_server_ip);
                mqttServer.putInt("port", work_server_port);
                mqttServer.put("mqtt_username", work_server_userId);
                mqttServer.put("mqtt_password", work_server_password);
                Log.d(TAG, "[CFG]work ip is " + work_server_ip);

                JsonObject otaCfg = new JsonObject();
                otaCfg.put("fw_path", "/firmware/trst.bin");

                JsonArrayUtils scheduleServers = new JsonArrayUtils();
                scheduleServers.values.add(mainServer);
                scheduleServers.values.add(backupServer);

                config.put("wifi_cfg", wifiCfg);
                config.put("schedule_server", scheduleServers);
                config.put("mqtt_server", mqttServer);
                config.put("ota_cfg", otaCfg);
            } catch (Exception e) {
                Log.e(TAG, "exception: " + e.toString());
                Log.d(TAG, "resolve host error");
                handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                if (isAdded()) {
                    stepNum++;
                    stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
                    hint.delete(0, hint.length());
                }
                return null;
            }

            if (config.toString().equals("{}")) {
                handler.sendEmptyMessage(GET_WORK_SERVER_FAIL);
                if (isAdded()) {
                    stepNum++;
                    stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed7));
                    hint.delete(0, hint.length());
                }
                return null;
            }
        }

        // "cfg:" header followed by the json config
        byte[] json = config.toString().getBytes();
        // Example: a JSON of N bytes yields N + 4 bytes, the four header characters then the JSON
        // starting at index 4.
        byte[] bs = new byte[json.length + 4];
        bs[0] = 'c';
        bs[1] = 'f';
        bs[2] = 'g';
        bs[3] = ':';
        System.arraycopy(json, 0, bs, 4, json.length);
        return bs;
    }

    /**
     * One register request to serverUri; returns true only for HTTP 200 with error_code 0, after
     * storing the broker domain, IP, port, decrypted MQTT user id and password and updateDate in
     * fields and saving credentials in AppConfig keyed by the broker IP. Any exception returns
     * false, and a non-zero error_code also sets error_message.
     */
    private boolean getWorkServer(String deviceId, String clientID, String serverUri) {
        try {
            String key;
            try {
                key = AccessBase.getKey();
            } catch (GetResultFromAPIFailedException | GetResultFromAPIErrorException e) {
                e.printStackTrace();
                key = "";
            }
            // Without a key, from a failed fetch or an empty result, no request is sent.
            if (key.equals("")) {
                return false;
            }

            // deviceId is URL-encoded as UTF-8; clientID and key are appended as they are.
            String url = "http://" + serverUri + "/homedev-server-rest/api/app/register?devId=" + URLEncoder.encode(deviceId, "UTF-8") + "&clientId=" + clientID + "&key=" + key;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 5 s, so one attempt can wait up to 10 s on the network.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            Log.d(TAG, "[CFG]get work server from " + serverUri + ", responds=" + connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                byte[] data = Utils.readStream(connection.getInputStream());
                String json = new String(data);
                Log.d(TAG, "[CFG]json=" + json);
                JsonObject response = new JsonObject(json);
                // Stored before it is checked, so getServerConfig sees the server's code even when
                // this method returns false.
                error_code = response.getInt("error_code");
                if (error_code == 0) {
                    JsonObject broker = response.getJsonObject("broker");
                    int port = broker.getInt("port");
                    int serverId = broker.getInt("id");
                    String domainName = broker.get("domainName").toString();
                    long updateDate = broker.getLong("updateDate");
                    String ip = broker.get("ip").toString();
                    String mqttUsername = broker.optString("mqtt_username");
                    String mqttPassword = broker.optString("mqtt_password");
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
                    // AppConfig receives the decrypted user id, mqttPassword as received in the
                    // reply (empty when null) and the server id.
                    AppConfig.getAppConfig(mContext).setServerUserId(ip, work_server_userId);
                    AppConfig.getAppConfig(mContext).setServerPassword(ip, mqttPassword);
                    AppConfig.getAppConfig(mContext).setServerId(ip, serverId);
                    work_server_domain = domainName;
                    work_server_ip = ip;
                    work_server_port = port;
                    return true;
                }

                error_message = response.get("error_message").toString();
                Log.d(TAG, "[CFG]error_code = " + error_code + ", error_messgae: " + error_message);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getWorkServer exception: " + e.toString());
            return false;
        }
    }

    /**
     * Waits 1 s, then tries up to 40 connects to the manage server on port 9503, 200 ms apart
     * after each failure, stopping early once isTimeOut is set. On success sets a 10 s read
     * timeout and isSocketInit and returns 0; otherwise -1.
     */
    private int initTcpSocket() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 40; i++) {
            if (isTimeOut) {
                Log.d(TAG, "time out");
                break;
            }
            Log.d(TAG, "initTcpSocket " + i + " times");
            try {
                serverTransferSocket = new Socket(InetAddress.getByName(AppConfig.getAppConfig(mContext).getManageServerURI()), 9503);
                // The 10 s read timeout makes reads in the tcpReceive methods throw
                // SocketTimeoutException, which they treat as a retry rather than a failure.
                serverTransferSocket.setSoTimeout(10000);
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
        return -1;
    }

    /**
     * Used by tcpSendInfo after a failed write: 10 attempts, each after a 400 ms sleep, with the
     * same host, port and read timeout as initTcpSocket, but without checking isTimeOut or setting
     * isSocketInit.
     */
    private int reCreateTcpSocket() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                serverTransferSocket = new Socket(InetAddress.getByName(AppConfig.getAppConfig(mContext).getManageServerURI()), 9503);
                serverTransferSocket.setSoTimeout(10000);
                Log.d(TAG, "i = " + i + ". Create socket, total sleep time: " + i * 400 + "ms");
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Cancels the TCP monitor and posts SET_DEVICE_BROKER_ERROR through SCLib.TreadMsgHandler,
     * whose case closes the UDP socket and switches to ConfigSuccessFragment with null unless
     * exiting. Needs tcpSocketTimeout from startServerTransfer.
     */
    public final void jumpToConfigFailed() {
        tcpSocketTimeout.removeCallbacks();
        Message msg = SCLib.TreadMsgHandler.obtainMessage(SET_DEVICE_BROKER_ERROR);
        SCLib.TreadMsgHandler.sendMessage(msg);
    }

    /**
     * Runs the manage-server exchange in order: connect, send cmd 42 with the home SSID and
     * password, read the cfg reply carrying deviceId, fetch the work server, send cmd 43 with the
     * server config, read the device reply. Send and read failures go through jumpToConfigFailed;
     * a work-server failure has already posted its own message, and a cancel returns quietly.
     */
    private void startServerTransfer() {
        Log.d(TAG, "startServerTransfer");
        // This method blocks, so its UI work goes through runOnUiThread.
        getActivity().runOnUiThread(new ServerTransferUiRunnable(this));
        isSocketInit = false;
        isTimeOut = false;
        tcpSocketTimeout = new AppMonitor(30000L);
        tcpSocketTimeout.setOnTimeOutListener(new ConfigSoftAPTimeOutListener(this));
        tcpSocketTimeout.update();
        try {
            if (initTcpSocket() != 0) {
                Log.d(TAG, "[CFG]socket init failed");
                // Step failure 5 and hint 5 are recorded, and the failure posted, only while the
                // fragment is attached.
                if (isAdded()) {
                    stepNum++;
                    stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed5));
                    hint.delete(0, hint.length());
                    hint.append(getString(R.string.hint5));
                    jumpToConfigFailed();
                }
                return;
            }

            if (isAdded()) {
                stepNum++;
                stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess5));
                hint.delete(0, hint.length());
            }

            // A JsonException from put is only logged, and the command is sent as built so far.
            JsonObject wifiCmd = new JsonObject();
            try {
                wifiCmd.put("cmd", "42");
                wifiCmd.put("wifiname", comparedSSID);
                wifiCmd.put("password", comparedPWD);
            } catch (JsonException e) {
                e.printStackTrace();
            }

            if (tcpSendInfo(wifiCmd.toString().getBytes()) != 0) {
                jumpToConfigFailed();
                return;
            }

            tcpSocketTimeout.update();
            int cfgResult = tcpReceiveCfgInfo();
            // -2 means cancelled or exiting; the monitor is stopped but no failure is posted.
            if (cfgResult == -2) {
                Log.d(TAG, "[CFG]receive cfg info, canceled");
                tcpSocketTimeout.removeCallbacks();
                return;
            }
            if (cfgResult == -1) {
                Log.d(TAG, "[CFG]receive cfg info, init failed");
                jumpToConfigFailed();
                return;
            }

            tcpSocketTimeout.update();
            // currentDeviceID here is the deviceId from the cfg reply.
            getServerAddress(currentDeviceID, clientId);
            byte[] serverConfig = getServerConfig();
            if (serverConfig == null) {
                Log.d(TAG, "[CFG]work server fetch error");
                return;
            }

            // {"cmd":"43", + server config + }
            byte[] bs = new byte[serverConfig.length + 12 + 1];
            // The prefix is exactly 12 ASCII bytes, the last byte closes the brace, and
            // serverConfig keeps its cfg: header, so the bytes read {"cmd":"43",cfg:{...}}.
            // Example: a 20-byte serverConfig makes a 33-byte message.
            System.arraycopy("{\"cmd\":\"43\",".getBytes(), 0, bs, 0, 12);
            System.arraycopy(serverConfig, 0, bs, 12, serverConfig.length);
            bs[bs.length - 1] = '}';
            if (tcpSendInfo(bs) != 0) {
                jumpToConfigFailed();
                return;
            }

            tcpSocketTimeout.update();
            int deviceResult = tcpReceiveDeviceInfo();
            // A cancel while waiting for the device reply is logged and then handled like a
            // finished exchange.
            if (deviceResult == -2) {
                Log.d(TAG, "[CFG]receive device info, canceled config");
            } else if (deviceResult == -1) {
                Log.d(TAG, "[CFG]receive device info, init failed");
                jumpToConfigFailed();
                return;
            }
            tcpSocketTimeout.removeCallbacks();
        } finally {
            // Runs on every return, including early failures and cancels.
            stopServerTransfer();
        }
    }

    /**
     * Closes the writer, streams and socket, each checked for null and with close errors only
     * logged, so it can run after any partial setup; the fields keep their references after
     * closing.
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
     * Wraps the socket streams into the shared fields, then reads until a reply parses or the run
     * ends. Returns 0 with currentDeviceID set and TimesupFlag_cfg true; -1 when the streams fail,
     * the peer closes (read < 0) or a non-timeout IO error occurs; -2 when the loop stops.
     */
    private int tcpReceiveCfgInfo() {
        try {
            pw = new PrintWriter(serverTransferSocket.getOutputStream(), true);
            is = serverTransferSocket.getInputStream();
            dis = new DataInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            if (isAdded()) {
                stepNum++;
                stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed6));
                hint.delete(0, hint.length());
            }
            return -1;
        }

        // Continues while not cancelled and at least one of exitSoftAP and TimesupFlag_cfg is
        // false; after onDestroy sets both, it stops with -2.
        while ((!exitSoftAP || !TimesupFlag_cfg) && !bCancelConfig) {
            try {
                byte[] buffer = new byte[1024];
                // Each read of up to 1024 bytes is parsed as one whole message; a parse error is
                // caught and the loop waits for the next read.
                int read = dis.read(buffer);
                if (read < 0) {
                    return -1;
                }
                String info = new String(buffer, 0, read, "utf-8");
                currentDeviceID = new JsonObject(info).get("deviceId").toString();
                TimesupFlag_cfg = true;
                Log.d(TAG, "[CFG]receive cfg ok: " + info);
                if (isAdded()) {
                    stepNum++;
                    stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess6));
                }
                return 0;
            } catch (IOException | JsonException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.d(TAG, "[CFG]receive cfg error");
                if (e instanceof IOException && !(e instanceof SocketTimeoutException)) {
                    return -1;
                }
            }
        }
        return -2;
    }

    /**
     * Same read pattern while not exiting: each parsed reply updates battery, wifiSignal and
     * version, and only result "ok" posts SET_DEVICE_BROKER_SUCCESS and returns 0. Returns -1 on
     * stream setup failure, peer close or non-timeout IO error, and -2 once exitSoftAP is set.
     */
    private int tcpReceiveDeviceInfo() {
        try {
            pw = new PrintWriter(serverTransferSocket.getOutputStream(), true);
            is = serverTransferSocket.getInputStream();
            dis = new DataInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            if (isAdded()) {
                stepNum++;
                stepInfo.append("\n" + stepNum + getString(R.string.stepInfoFailed8));
                hint.delete(0, hint.length());
            }
            return -1;
        }

        while (!exitSoftAP) {
            try {
                byte[] buffer = new byte[1024];
                int read = dis.read(buffer);
                if (read < 0) {
                    return -1;
                }
                String info = new String(buffer, 0, read, "utf-8");
                JsonObject deviceInfo = new JsonObject(info);
                String result = deviceInfo.get("result").toString();
                // These fields change even for replies whose result is not ok, so the last reply's
                // values reach the Deviceinfo.
                battery = deviceInfo.optInt("battery_cap", -10);
                wifiSignal = deviceInfo.optInt("wifi_rssi", 0);
                version = deviceInfo.optString("version");
                Log.d(TAG, "[CFG]receive device info ok: " + info);
                if (result != null && result.equals("ok")) {
                    if (isAdded()) {
                        stepNum++;
                        stepInfo.append("\n" + stepNum + getString(R.string.stepInfoSuccess8));
                    }
                    Message msg = SCLib.TreadMsgHandler.obtainMessage(SET_DEVICE_BROKER_SUCCESS);
                    SCLib.TreadMsgHandler.sendMessage(msg);
                    return 0;
                }
            } catch (IOException | JsonException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.d(TAG, "[CFG]receive device info error");
                if (e instanceof IOException && !(e instanceof SocketTimeoutException)) {
                    return -1;
                }
            }
        }
        return -2;
    }

    /**
     * Writes the bytes once; after an IOException it rebuilds the connection with
     * reCreateTcpSocket and retries exactly once on the new socket, returning 0 on a successful
     * write and -1 otherwise. The read methods open streams on serverTransferSocket afterwards, so
     * they use the rebuilt socket.
     */
    private int tcpSendInfo(byte[] data) {
        try {
            os = serverTransferSocket.getOutputStream();
            os.write(data);
            Log.d(TAG, "[CFG]send info ok");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "[CFG]send info error");
            if (reCreateTcpSocket() == 0) {
                try {
                    os = serverTransferSocket.getOutputStream();
                    os.write(data);
                    Log.d(TAG, "[CFG]send info ok");
                    return 0;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "[CFG]send info error");
                }
            }
            Log.d(TAG, "reCreate socket failed!");
            return -1;
        }
    }

    public enum WifiCipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }
}
