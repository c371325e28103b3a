/*
 * Runs a repeated Wi-Fi provisioning test with the native Simple Config library. The current SSID
 * and BSSID and the typed password are built into a profile and broadcast until a device
 * acknowledges. StartConfig blocks on a worker thread while ConfigHandler, on the main thread,
 * handles library messages. On each acknowledgement the handler reads the device's IP and name,
 * starts a test packet thread, joins the old session thread and starts a new session, so testing
 * goes on device after device. AppSettings.serverUrl, appKey and deviceId carry the SSID, BSSID
 * and password between these steps.
 */
package com.telraria.smarthome.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.realtek.simpleconfiglib.SCLibrary;
import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.LogInfoFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppSettings;
import unnamed.StartConfigTask;
import unnamed.StartClickListener;
import unnamed.CancelClickListener;
import unnamed.WifiStateReceiver;
import unnamed.ItemComparator;
import unnamed.StopConfigThread;
import unnamed.SendTestPacketThread;
import unnamed.WifiConfigHelper;

public class TestConfigActivity extends UnifyTextSizeActivity {
    public final String TAG = "ConfigConnectFragment";
    public final boolean DEBUG = true;
    /**
     * Static list filled by GetAllWifiList and checkWifi. Each entry's scanType ranks it: 1 is the
     * saved SSID while connected, 2 is the saved SSID while connecting, 3 is the saved SSID
     * otherwise, 4 is any other network, and 5 is a lone placeholder with no scan result.
     */
    static public List<ScanEntry> mScanResults = new ArrayList<>();

    public static final int configTimeout = 86400000;
    /**
     * Cleared when a session starts and set when the handler sees an acknowledgement or a session
     * ends. Both wait loops in StartConfig poll it once a second.
     */
    public boolean TimesupFlag_cfg = true;		//timer is up flag

    /**
     * Message codes ConfigHandler switches on, next to code 0 for an acknowledgement.
     */
    public static final int WIFI_DISCONNECTED = 258;
    public static final int SET_BUTTON_CLICKABLE = 264;

    public Context mContext;
    public EditText pwdEv;
    public TextView SSIDEv;
    public WifiInfo wifiInfo;
    public Button mConfigConnectButton;
    public ProgressBar pgBar;

    public String currentDeviceIP;
    public String currentDeviceID;

    /**
     * Filled by rtk_sc_get_connected_sta_info on acknowledgement. Only the first map is read, with
     * keys "IP" and "Name", and then the list is replaced by a new empty one.
     */
    public List<HashMap<String, Object>> InfoList = new ArrayList<HashMap<String, Object>>();

    public static final String defaultPINcode = "";
    public SCLibrary SCLib = new SCLibrary();
    public ConfigHandler handler = new ConfigHandler();

    public WifiManager wifiMngr;

    public boolean mReceiverRegistered = false;
    public static String WifiConnectStat = "";
    public boolean is5GWifi = false;

    public DatagramSocket socket;

    static {
        // Loads the native code behind SCLibrary once, when the class is first used, before any
        // rtk_sc_ call.
        System.loadLibrary("simpleconfiglib");
    }

    public final void initConfig() {
        try {
            // Exits any earlier session before init, so repeated calls from onCreate and after
            // each acknowledgement start from a fresh library state. Exit failures are ignored,
            // and the 30 ms pause lets the exit finish.
            SCLib.rtk_sc_exit();
            Thread.sleep(30);
        } catch (Exception e) {
        }
        SCLib.rtk_sc_init();
        // The library posts its messages here, so WIFI_DISCONNECTED, SET_BUTTON_CLICKABLE and code
        // 0 reach ConfigHandler.handleMessage.
        SCLib.TreadMsgHandler = new ConfigHandler();
        SCLib.WifiInit(this.mContext);
    }

    public final void stopConfig() {
        Log.d(TAG, "stop config");
        // Clearing the saved SSID, BSSID and password makes the next StartConfig take them again
        // from the connection and the password field.
        AppSettings.serverUrl = null;
        AppSettings.appKey = null;
        AppSettings.deviceId = null;
        SCLib.rtk_sc_stop();
        SCLib.rtk_sc_exit();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Setting bCancel ends the wait loops of a running StartConfig within a second, and it
        // returns without the slow phase. The button stays hidden behind the progress bar until a
        // SET_BUTTON_CLICKABLE message shows it.
        bCancel = true;
        mConfigConnectButton.setClickable(false);
        mConfigConnectButton.setVisibility(View.INVISIBLE);
        pgBar.setVisibility(View.VISIBLE);
        new StopConfigThread(this).start();
    }

    public void GetAllWifiList() {
        List<ScanResult> getScanResults = SCLib.WifiGetScanResults();

        if (getScanResults == null) {
            Log.d(TAG, "[CFG]Get scan results error.");
            return;
        }
        int len = getScanResults.size();

        mScanResults.clear();
        for (int i = 0; i < len; i++) {
            // Networks at or below -100 dBm, or with a null or empty SSID, are dropped.
            if (getScanResults.get(i).level > -100 && getScanResults.get(i).SSID != null && getScanResults.get(i).SSID.length() != 0) {
                // The saved SSID is matched both bare and in double quotes, so a scan SSID Home
                // matches either Home or "Home" in serverUrl.
                if (AppSettings.serverUrl != null
                        && AppSettings.serverUrl.length() > 0
                        && (AppSettings.serverUrl.equals(new String(getScanResults.get(i).SSID)) || AppSettings.serverUrl.equals(new String("\"" + getScanResults.get(i).SSID + "\"")))) {
                    Log.d(TAG, "[CFG]getScanResults.get(i).SSID= " + i + " " + getScanResults.get(i).SSID);
                    ScanResult result;
                    result = getScanResults.get(i);
                    if (WifiConnectStat.equals("CONNECTED")) {
                        Log.d(TAG, "[CFG]Find out the connected SSID");
                        mScanResults.add(new ScanEntry(1, result));
                    } else if (WifiConnectStat.equals("CONNECTING")) {
                        mScanResults.add(new ScanEntry(2, result));
                    } else
                        mScanResults.add(new ScanEntry(3, result));
                    Log.d(TAG, "[CFG]Find out the selected SSID");
                } else {
                    mScanResults.add(new ScanEntry(4, getScanResults.get(i)));
                }
            }
        }
        // Sorted in place only after the whole list is built.
        Collections.sort(mScanResults, new ItemComparator(this));
    }

    /**
     * Runs one Simple Config session and blocks until it is acknowledged,
     * cancelled or timed out.
     */
    public void StartConfig() {
        // Recording the calling thread lets ConfigHandler interrupt and join this call when an
        // acknowledgement restarts the session.
        Log.i(TAG, "[CFG]StartConfig ");
        configThread = Thread.currentThread();
        SCLibrary.ProfileSendTimeIntervalMs = 50;	//Set Default value.
        SCLibrary.PacketSendTimeIntervalMs = 0;
        SCLibrary.EachPacketSendCounts = 1;
        // Slower packet sending for some device models
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (android.os.Build.MODEL.equalsIgnoreCase("G9008")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (android.os.Build.MODEL.contains("SM-G9208")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (android.os.Build.MODEL.contains("N900")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            } else if (android.os.Build.MODEL.contains("SM-N910U")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (android.os.Build.MODEL.equalsIgnoreCase("MI 4W")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            if (android.os.Build.MODEL.indexOf("Xperia") > 0) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        }

        WifiManager wifiManagerTmp = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);

        WifiInfo connectionWifiInfo = wifiManagerTmp.getConnectionInfo();
        // This check runs after the model overrides, so any link speed above 78 replaces both
        // intervals. For example, a link speed of 150 gives 100 ms between profiles and 15 ms
        // between packets, whatever the model.
        if (connectionWifiInfo.getLinkSpeed() > 78) {
            SCLibrary.ProfileSendTimeIntervalMs = 100;
            SCLibrary.PacketSendTimeIntervalMs = 15;
        }

        int ConnectedIP = SCLib.WifiGetIpInt();
        // Polls up to 200 more times with no delay between calls. If the IP is still 0, no session
        // is started and only a toast is shown.
        for (int i = 200; i > 0 && ConnectedIP == 0; i--) {
            ConnectedIP = SCLib.WifiGetIpInt();
        }
        if (0 == ConnectedIP) {
            // runOnUiThread lets the toast be shown from a thread other than the main one.
            runOnUiThread(() -> Toast.makeText(this, "Allocating IP, please wait a moment", Toast.LENGTH_SHORT).show());
            return;
        }

        SCLib.rtk_sc_reset();
        SCLib.rtk_sc_set_default_pin(defaultPINcode);
        SCLib.rtk_sc_set_pin(defaultPINcode);
        SCLib.rtk_sc_set_ssid(AppSettings.serverUrl);

        Log.d(TAG, "[CFG]IsOpenNetwork: " + AppSettings.debugMode
                + ", ConnectedSSID=" + AppSettings.serverUrl
                + ", ConnectedBSSID=" + AppSettings.appKey
                + ", ConnectedPasswd=" + (AppSettings.deviceId == null ? "null" : "***"));

        String CurrentSSID = connectionWifiInfo.getSSID();
        // Strip the quotes around the SSID
        if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
            if (CurrentSSID.startsWith("\"") && CurrentSSID.endsWith("\"")) {
                CurrentSSID = CurrentSSID.substring(1, CurrentSSID.length() - 1);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            CurrentSSID = WifiConfigHelper.unquoted(CurrentSSID);
        }
        // When this condition holds, all three saved values are taken from the current connection
        // and the password field; otherwise the saved ones are kept.
        if (AppSettings.deviceId == null || AppSettings.serverUrl != CurrentSSID) {
            AppSettings.serverUrl = CurrentSSID;
            AppSettings.appKey = connectionWifiInfo.getBSSID();
            AppSettings.deviceId = pwdEv.getText().toString();
            Log.d(TAG, "[CFG]ssidpwd updated");
        }

        // debugMode is logged as the open-network flag. When it is true the profile gets an empty
        // password with no check; otherwise an empty password ends the call with a toast before
        // anything is sent.
        if (!AppSettings.debugMode) {
            if (AppSettings.deviceId == null || AppSettings.deviceId.equals("")) {
                Log.d(TAG, "[CFG]Password is null");
                runOnUiThread(() -> Toast.makeText(TestConfigActivity.this, "Please Enter Password",
                        Toast.LENGTH_SHORT).show());
                return;
            }
            SCLib.rtk_sc_set_password(AppSettings.deviceId);
        } else {
            SCLib.rtk_sc_set_password("");
        }

        int time = 0;
        // Cleared before rtk_sc_start so an acknowledgement that arrives during sending ends the
        // waits below.
        TimesupFlag_cfg = false;

        SCLib.rtk_sc_set_ip(ConnectedIP);
        SCLib.rtk_sc_build_profile();
        try {
            // A start failure is only logged, and the waits still run until timeout, cancel or
            // acknowledgement.
            SCLib.rtk_sc_start();

        } catch (Exception e) {
            Log.d(TAG, "start error");
            e.printStackTrace();
        }
        try {
            // Sleeps in one-second steps, and time*1000 < 30000 ends the loop after the 30th step,
            // so the fast phase lasts about 30 seconds. An interrupt from the handler lands in the
            // catch, and the bCancel check below then returns.
            if (bCancel) return;
            do {
                Thread.sleep(1000);
                time++;
            } while (TimesupFlag_cfg == false && time * 1000 < 30000 && !bCancel);
        } catch (InterruptedException e) {
            if (DEBUG)
                e.printStackTrace();
        }
        if (bCancel) return;
        if (!TimesupFlag_cfg) {
            // Reached only when nothing answered in the fast phase. Sending goes on at 200 ms
            // between profiles and 10 ms between packets.
            SCLibrary.ProfileSendTimeIntervalMs = 200;
            SCLibrary.PacketSendTimeIntervalMs = 10;
            SCLibrary.EachPacketSendCounts = 1;
            int waitedSeconds = 0;
            try {
                // The loop continues while 86370 - waitedSeconds >= 0, so it runs at most 86371
                // one-second steps.
                do {
                    Thread.sleep(1000);
                    waitedSeconds++;
                } while (86370 - waitedSeconds >= 0 && TimesupFlag_cfg == false && !bCancel);
            } catch (InterruptedException e) {
                if (DEBUG)
                    e.printStackTrace();
            }
            // The flag is set and the library stopped whether the loop ended by timeout,
            // acknowledgement or interrupt.
            TimesupFlag_cfg = true;
            SCLib.rtk_sc_stop();
            Log.d(TAG, "TIME OUT");
        }
        return;
    }

    /**
     * Handles the Simple Config library messages and updates the UI.
     */
    @SuppressLint("HandlerLeak")
    public class ConfigHandler extends Handler {
        /**
         * Created on the main thread, so handleMessage runs there and may change views; outer is
         * just the enclosing activity.
         */
        public final TestConfigActivity outer = TestConfigActivity.this;
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WIFI_DISCONNECTED:
                    // When WiFi is disconnected, stop Realtek API and reset UI states.
                    Log.d(TAG, "[CFG]WIFI_DISCONNECTED");
                    SCLib.rtk_sc_stop();
                    pgBar.setVisibility(View.INVISIBLE);
                    pwdEv.setEnabled(true);
                    mConfigConnectButton.setText(R.string.start_config);
                    mConfigConnectButton.setOnClickListener(start);
                    break;
                // Shows the button again after stopConfig hid it, and hides the progress bar.
                case SET_BUTTON_CLICKABLE:
                    mConfigConnectButton.setClickable(true);
                    mConfigConnectButton.setVisibility(View.VISIBLE);
                    pgBar.setVisibility(View.INVISIBLE);
                    break;
                // Code 0 is a device's acknowledgement of the profile.
                case 0:
                    Log.d(TAG, "[CFG]CfgSuccessACK");


                    // After a cancel, an acknowledgement only ends the waits in StartConfig.
                    if (bCancel) {
                        TimesupFlag_cfg = true;
                        Log.d(TAG, "config is canceled");
                    } else {
                        TimesupFlag_cfg = true;
                        // The device info is read before the session is stopped and exited.
                        SCLib.rtk_sc_get_connected_sta_info(InfoList);
                        SCLib.rtk_sc_stop();
                        SCLib.rtk_sc_exit();
                        // The next session then takes the SSID, BSSID and password afresh.
                        AppSettings.serverUrl = null;
                        AppSettings.appKey = null;
                        AppSettings.deviceId = null;
                        SCLib.rtk_sc_stop();
                        SCLib.rtk_sc_exit();
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // bCancel is set before the old session thread is interrupted, so once
                        // woken it returns at its bCancel check instead of entering the slow
                        // phase.
                        bCancel = true;

                        try {
                            // A missing entry or key throws and is caught, leaving both values
                            // null, so nothing is added to the log view for this acknowledgement.
                            currentDeviceIP = InfoList.get(0).get("IP").toString();
                            currentDeviceID = InfoList.get(0).get("Name").toString();
                            Log.e(TAG, "deviceIp:" + currentDeviceIP + ", deviceID:" + currentDeviceID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            currentDeviceIP = null;
                            currentDeviceID = null;
                        }
                        InfoList = new ArrayList<HashMap<String, Object>>();

                        new SendTestPacketThread(this).start();
                        try {
                            // The 50 ms pause separates the packet thread's start from the library
                            // reset below.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Wakes the previous session from its wait and lets it return before the
                        // next session starts.
                        Thread oldConfig = configThread;
                        // The check avoids joining the main thread to itself. join blocks here
                        // until the old StartConfig returns.
                        if (oldConfig != null && oldConfig != Thread.currentThread()) {
                            oldConfig.interrupt();
                            try {
                                oldConfig.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared only after the join, because the old thread reads bCancel to
                        // decide to return; clearing it earlier could keep it waiting.
                        bCancel = false;
                        initConfig();
                        // Each acknowledgement starts a fresh session on a new thread, so the test
                        // runs continuously.
                        new Thread(simpleconfig).start();

                        if (currentDeviceIP != null && currentDeviceID != null) {
                            // devList keeps each device name once, and a repeated name is only
                            // logged. A new name is appended in red to the log text, and the view
                            // scrolls to the end.
                            if (devList.contains(currentDeviceID)) {
                                Log.e(TAG, "contain this device");
                            } else {
                                devList.add(currentDeviceID);
                                Spanned sp = Html.fromHtml("<font color='#FF0000'>" + currentDeviceID + "</font>");
                                tv.append("接收到 ");
                                tv.append(sp);
                                tv.append(" 设备消息，测试成功\n");
                                LogInfoFragment.scroll2Bottom(scroll, inner);
                            }
                        }
                    }
                default:
                    break;
            }

        }
    }

    /**
     * Started on a new thread after each acknowledgement.
     */
    public Runnable simpleconfig = new StartConfigTask(this);

    public View.OnClickListener start = new StartClickListener(this);
    public View.OnClickListener cancel = new CancelClickListener(this);

    public BroadcastReceiver mReceiver = new WifiStateReceiver(this);


    /**
     * Shared by the main thread and the session thread. stopConfig and the acknowledgement path
     * set it to end StartConfig's waits.
     */
    public boolean bCancel = false;

    /**
     * volatile so the main thread sees the session thread that StartConfig last recorded.
     */
    private volatile Thread configThread;


    @SuppressLint("WifiManagerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_config);
        mContext = this;
        pwdEv = (EditText) this.findViewById(R.id.input_wifi_code);
        SSIDEv = (TextView) this.findViewById(R.id.networkInput);
        mConfigConnectButton = (Button) this.findViewById(R.id.start_config);
        pgBar = (ProgressBar) this.findViewById(R.id.progress);
        scroll = (ScrollView) this.findViewById(R.id.scroll);
        tv = (TextView) this.findViewById(R.id.tv);
        inner = (LinearLayout) this.findViewById(R.id.inner);

        initConfig();               // init simple config in realtek api
        wifiMngr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Check current IP and SSID
        wifiInfo = wifiMngr.getConnectionInfo();

        //Register the default receiver for wifi state changed
        if (!mReceiverRegistered) {
            // The flag stops the same receiver being registered twice, here and in checkWifi, and
            // onDestroy unregisters only when it is set.
            mReceiverRegistered = true;
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            this.registerReceiver(mReceiver, mFilter);
        }

        try {
            // setReuseAddress must come before bind, so the socket is created unbound and then
            // bound to port 8864. A bind failure is only printed.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(8864));
        } catch (SocketException e) {
            e.printStackTrace();
        }

        mConfigConnectButton.setOnClickListener(start);

    }

    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // stopConfig sets bCancel, which ends a running StartConfig before the receiver and socket
        // are released.
        stopConfig();
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            this.unregisterReceiver(mReceiver);
        }

        if (null != socket && !socket.isClosed()) {
            socket.close();
        }
    }

    /**
     * Pairs a ranking code from GetAllWifiList or checkWifi with its scan result, which is null
     * for code 5.
     */
    public class ScanEntry {
        public int scanType;
        public ScanResult scanResult;

        public ScanEntry(int stype, ScanResult sresult) {
            this.scanType = stype;
            this.scanResult = sresult;
        }

        public ScanResult getResult() {
            return scanResult;
        }
    }

    public static enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        String CurrentSSID = null;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // wifiMngr is set in onCreate, and nothing is read while it is null.
        if (wifiMngr == null) {
            return;
        }
        wifiInfo = wifiMngr.getConnectionInfo();
        CurrentSSID = wifiInfo.getSSID();
        Log.d(TAG, "[CFG]ssid = " + CurrentSSID);
        if (CurrentSSID != null) {
            // Strip the quotes around the SSID
            if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
                if (CurrentSSID.startsWith("\"") && CurrentSSID.endsWith("\"")) {
                    CurrentSSID = CurrentSSID.substring(1, CurrentSSID.length() -1);
                }
            } else if(android.os.Build.VERSION.SDK_INT >= 19) {
                CurrentSSID = WifiConfigHelper.unquoted(CurrentSSID);
            }
            SSIDEv.setText(CurrentSSID);
            // The password field is prefilled from AppSettings.token.
            pwdEv.setText(AppSettings.token);
        }
        // The SSID and BSSID are saved only when there is an active network, and CurrentSSID may
        // still be null here.
        if (info != null) {
            AppSettings.serverUrl = CurrentSSID;
            AppSettings.appKey = wifiInfo.getBSSID();
            Log.d(TAG, "[CFG]ConnectedSSID = " + AppSettings.serverUrl);
        }
        checkWifi();
    }

    private void checkWifi() {
        // When WifiStatus reports 1 the list becomes a single placeholder entry. Otherwise a scan
        // is requested and the list is built from whatever results the library holds at that
        // moment.
        if (SCLib.WifiStatus() == 1) {
            // WiFi is disabled
            if (!mReceiverRegistered) {
            /*Register the default receiver for wifi state changed*/
                mReceiverRegistered = true;
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                this.registerReceiver(mReceiver, mFilter);
            }
            mScanResults.clear();
            mScanResults.add(new ScanEntry(5, null));
        } else {
            wifiMngr.startScan();
            GetAllWifiList();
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
     * Views for the running log of detected devices, found in onCreate.
     */
    public ScrollView scroll;
    public TextView tv;
    public LinearLayout inner;

    public DatagramPacket udppackage;
    /**
     * Names of devices already reported in this activity, checked before each append to the log.
     */
    public ArrayList<String> devList = new ArrayList<>();

}
