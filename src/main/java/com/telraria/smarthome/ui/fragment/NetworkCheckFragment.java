/*
 * Runs a network diagnosis for one device and shows Wi-Fi state, signal level, band and link
 * speed, a measured network speed, and status and delay fields for the manage server, work server,
 * time service and push service. The update button calls checkServerState, which clears the
 * fields, registers the speed receiver, stops the speed service, fills in the Wi-Fi values and
 * starts the four check tasks on their own threads. checkNetworkSpeed starts or stops
 * GetNetSpeedService as the active network comes and goes, and onStop undoes both. The isRegisted
 * and isCheckNetSpeed flags pair each register with one unregister and each start with one stop.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.GetNetSpeedService;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.stunservice.NetworkType;
import com.telraria.smarthome.ui.activity.DeviceActivity;

import unnamed.ManageServerCheckTask;
import unnamed.NetSpeedReceiver2;
import unnamed.WorkServerCheckTask2;
import unnamed.ServerTimeCheckTask;
import unnamed.PushServiceCheckTask;
import unnamed.CheckResultHandlerCallback;

public class NetworkCheckFragment extends BeadFragment implements View.OnClickListener {
    public static final String TAG = "NetworkCheckFragment";
    public Deviceinfo device;
    public TextView tvWifiState;
    public TextView tvSignal;
    public TextView tvSignalState;
    public TextView tvWifiFre;
    public TextView tvWifiFreState;
    public TextView tvConnSpeed;
    public TextView tvNetSpeed;
    public TextView tvNetSpeedState;
    public TextView tvManageServerIP;
    public TextView tvWorkServerIP;
    public TextView tvManageServer;
    public TextView tvWorkServer;
    public TextView tvTimer;
    public TextView tvPush;
    public TextView tvTimerDelay;
    public TextView tvManageServerDelay;
    public TextView tvWorkServerDelay;
    public TextView tvPushDelay;
    public View parentView;
    public BroadcastReceiver brReceiver;
    public IntentFilter mFilter;
    public Button test_update;
    public boolean isManageServerActive;
    public boolean isWorkServerActive;
    public boolean isTimerServerActive;
    public boolean isPushServerActive;
    public final int MANAGE_SERVER_STATE = 1;
    public final int WORK_SERVER_STATE = 2;
    public Intent intent_speed;
    public Thread checkManageServerThread;
    public Thread checkWorkServerThread;
    public Thread checkTimeServiceThread;
    public Thread checkPushServiceThread;
    /**
     * True while brReceiver is registered on mContext; checkServerState sets it before registering
     * and onStop clears it before unregistering, so a second refresh does not register twice and
     * onStop never unregisters a receiver that is not registered, which Android rejects with an
     * IllegalArgumentException.
     */
    public boolean isRegisted = false;
    /**
     * True while this fragment has started GetNetSpeedService through intent_speed;
     * checkNetworkSpeed, checkServerState and onStop read and reset it so that stops match starts.
     */
    public boolean isCheckNetSpeed = false;
    public boolean isFinish = false;
    public Context mContext;
    public long startPush;
    public long endPush;
    /**
     * Set in onStop and cleared in onResume; while it is true checkNetworkSpeed returns at once,
     * so the speed service is not started again for a screen that is no longer visible.
     */
    public boolean isFragmentStoped = false;
    /**
     * checkServerState resets checkCount to 0 on each refresh, and TOTAL_CHECK_COUNT equals the
     * four check threads it starts.
     */
    public int checkCount = 0;
    public final int TOTAL_CHECK_COUNT = 4;
    public long startManageServer, endManageServer, startWorkServer, endWorkServer, startTime, endTime;

    /**
     * Brings the speed service in line with the type string from NetworkType.GetNetworkType; of
     * the four combinations of empty or non-empty type and running or stopped service, an empty
     * type with a stopped service changes nothing.
     */
    public final void checkNetworkSpeed() {
        if (isFragmentStoped) return;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        String gprsAvailable = NetworkType.GetNetworkType(activeNetInfo);
        // No network type while the service runs: stop it and hide both speed fields.
        if (gprsAvailable.equals("") && isCheckNetSpeed) {
            isCheckNetSpeed = false;
            mContext.stopService(intent_speed);
            tvNetSpeed.setVisibility(View.INVISIBLE);
            tvNetSpeedState.setVisibility(View.INVISIBLE);
        } else if ((!gprsAvailable.equals("")) && (!isCheckNetSpeed)) {
            isCheckNetSpeed = true;
            tvNetSpeed.setVisibility(View.VISIBLE);
            tvNetSpeedState.setVisibility(View.VISIBLE);
            mContext.startService(intent_speed);
        } else if (isCheckNetSpeed) {
            tvNetSpeed.setVisibility(View.VISIBLE);
            tvNetSpeedState.setVisibility(View.VISIBLE);
        }
    }

    public Handler handler;
    /**
     * Clears every result field before measuring, so values from an earlier run never mix with new
     * ones; the speed fields stay hidden until checkNetworkSpeed shows them.
     */
    private void checkServerState() {
        checkCount = 0;
        tvSignalState.setVisibility(View.INVISIBLE);
        tvSignal.setVisibility(View.INVISIBLE);
        tvWifiFre.setVisibility(View.INVISIBLE);
        tvConnSpeed.setVisibility(View.INVISIBLE);
        tvWifiFreState.setVisibility(View.INVISIBLE);
        tvNetSpeed.setVisibility(View.INVISIBLE
        );
        tvNetSpeedState.setVisibility(View.INVISIBLE);
        tvWifiState.setText("");
        tvWorkServer.setText("");
        tvManageServer.setText("");
        tvTimer.setText("");
        tvTimerDelay.setText("");
        tvManageServerDelay.setText("");
        tvWorkServerDelay.setText("");
        tvPushDelay.setText("");
        tvPush.setText("");
        if (!isRegisted) {
            isRegisted = true;
            mContext.registerReceiver(brReceiver, mFilter);
        }
        isCheckNetSpeed = false; //isCheckNetSpeed用来检测service是否启动
        // The service is stopped unconditionally and its flag cleared, so a speed measurement
        // starts from scratch when checkNetworkSpeed next sees a network.
        mContext.stopService(intent_speed);
        final int[] wifiInfo = AppContext.ifWifiConnect(); //0-signalLevel,1-LinkSpeed,2-Frequency
        // A level of 0, or -127 and below, counts as no Wi-Fi; for example -60 passes both tests
        // and fills the Wi-Fi fields, while 0 takes the disconnected branch.
        if (wifiInfo[0] != 0 && wifiInfo[0] > -127)          //wifi network is available
        {
            tvWifiState.setText(R.string.already_connect);
            tvSignalState.setVisibility(View.VISIBLE);
            tvSignal.setVisibility(View.VISIBLE);
            tvWifiFre.setVisibility(View.VISIBLE);
            tvConnSpeed.setVisibility(View.VISIBLE);
            tvWifiFreState.setVisibility(View.VISIBLE);
            // calculateSignalLevel maps the value in wifiInfo[0] onto 5 buckets, 0 to 4, each with
            // its own rating string.
            switch (WifiManager.calculateSignalLevel(wifiInfo[0], 5)) {
                case 0:
                    tvSignalState.setText(R.string.very_bad);
                    break;
                case 1:
                    tvSignalState.setText(R.string.bad);
                    break;
                case 2:
                    tvSignalState.setText(R.string.normal);
                    break;
                case 3:
                    tvSignalState.setText(R.string.good);
                    break;
                case 4:
                    tvSignalState.setText(R.string.very_good);
                    break;
                default:
                    break;
            }
            tvSignal.setText("" + wifiInfo[0]);
            // A frequency of 5180 is above 5000 and shows 5G, while 2437 shows 2.4G; exactly 5000
            // also falls to 2.4G.
            if (wifiInfo[2] > 5000)
                tvWifiFreState.setText("5G");
            else
                tvWifiFreState.setText("2.4G");
            tvWifiFre.setText("" + wifiInfo[2]);
            tvConnSpeed.setText("" + wifiInfo[1]);
        } else   //wifi not connected
        {
            tvWifiState.setText(R.string.disconnect);
            tvSignalState.setVisibility(View.INVISIBLE);
            tvSignal.setVisibility(View.INVISIBLE);
            tvWifiFre.setVisibility(View.INVISIBLE);
            tvConnSpeed.setVisibility(View.INVISIBLE);
            tvWifiFreState.setVisibility(View.INVISIBLE);
        }

        // A check is restarted only if its previous thread has finished, so tapping update while a
        // check still runs keeps the old thread instead of starting a duplicate.
        checkManageServerThread = startCheckThread(checkManageServerThread, checkManageServerRunnable);
        checkTimeServiceThread = startCheckThread(checkTimeServiceThread, checkTimeServiceRunnable);
        checkWorkServerThread = startCheckThread(checkWorkServerThread, checkWorkServerRunnable);
        checkPushServiceThread = startCheckThread(checkPushServiceThread, checkPushServiceRunnable);
    }

    /**
     * Starts the runnable on a new thread unless the given thread is still alive, and returns the
     * thread that is running the check.
     */
    private Thread startCheckThread(Thread runThread, Runnable runnable) {
        if (runThread != null && runThread.isAlive())
            return runThread;
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    /**
     * The four task objects are created once with this fragment and reused by every thread that
     * startCheckThread starts.
     */
    public Runnable checkManageServerRunnable = new ManageServerCheckTask(this);
    public Runnable checkWorkServerRunnable = new WorkServerCheckTask2(this);
    public Runnable checkTimeServiceRunnable = new ServerTimeCheckTask(this);
    public Runnable checkPushServiceRunnable = new PushServiceCheckTask(this);

    private void initActionBar() {
        ActionBar actionBar = getContext().getSupportActionBar();
        int options = ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
        // The mask 0x1 | 0x4 equals DISPLAY_USE_LOGO | DISPLAY_HOME_AS_UP, so only those two
        // display flags change, both to on, and the rest keep their current values.
        actionBar.setDisplayOptions(options | actionBar.getDisplayOptions(), 0x00000001 | 0x00000004);
        actionBar.setTitle(getString(R.string.check_network));
        // Uses device, which onCreateView takes from mDataIn; the device name is shown in square
        // brackets, for example [Kitchen].
        actionBar.setSubtitle("[" + device.getDeviceName() + "]");
    }

    /**
     * The handler is created with no Looper argument, so it binds to the looper of the thread that
     * constructs the fragment and hands its messages to CheckResultHandlerCallback.
     */
    public NetworkCheckFragment() {
        handler = new Handler(new CheckResultHandlerCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the update button is handled; it reruns the whole check.
            case R.id.test_update:

                checkServerState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // isFinish stays false from creation until onDestroy sets it to true.
        isFinish = false;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu items are inflated; the callback is used only to set up the action bar.
        initActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // mDataIn must hold a Deviceinfo or the cast fails, and the work server address is read
        // from it further down.
        device = (Deviceinfo) mDataIn;
        parentView = inflater.inflate(R.layout.fragment_network_check, parent, false);
        // The activity's base context is kept for registerReceiver, unregisterReceiver,
        // startService and stopService, so all of them act on the same context.
        mContext = ((DeviceActivity) getActivity()).getBaseContext();
        tvWifiState = (TextView) parentView.findViewById(R.id.tvWifiState);
        tvSignal = (TextView) parentView.findViewById(R.id.tvSignal);
        tvSignalState = (TextView) parentView.findViewById(R.id.tvSignalState);
        tvWifiFre = (TextView) parentView.findViewById(R.id.tvWifiFre);
        tvWifiFreState = (TextView) parentView.findViewById(R.id.tvWifiFreState);
        tvConnSpeed = (TextView) parentView.findViewById(R.id.tvConnSpeed);
        tvNetSpeed = (TextView) parentView.findViewById(R.id.tvNetSpeed);
        tvNetSpeedState = (TextView) parentView.findViewById(R.id.tvNetSpeedState);
        tvManageServerIP = (TextView) parentView.findViewById(R.id.tvManageServerIP);
        tvWorkServerIP = (TextView) parentView.findViewById(R.id.tvWorkServerIP);
        tvManageServer = (TextView) parentView.findViewById(R.id.tvManageServer);
        tvWorkServer = (TextView) parentView.findViewById(R.id.tvWorkServer);
        tvTimer = (TextView) parentView.findViewById(R.id.tvTimer);
        tvTimerDelay = (TextView) parentView.findViewById(R.id.tvTimerDelay);
        tvManageServerDelay = (TextView) parentView.findViewById(R.id.tvManageServerDelay);
        tvWorkServerDelay = (TextView) parentView.findViewById(R.id.tvWorkServerDelay);
        tvPushDelay = (TextView) parentView.findViewById(R.id.tvPushDelay);
        tvPush = (TextView) parentView.findViewById(R.id.tvPush);
        test_update = (Button) parentView.findViewById(R.id.test_update);
        test_update.setOnClickListener(this);
        /**获取网速**/
        intent_speed = new Intent(mContext, GetNetSpeedService.class);
        intent_speed.setPackage("com.telraria.smarthome");
        /**注册广播**/
        mFilter = new IntentFilter();
        // The receiver is built here for the NetSpeed action but registered only when
        // checkServerState runs.
        mFilter.addAction("NetSpeed");
        brReceiver = new NetSpeedReceiver2(this);
        String[] tempdata = AppConfig.config_defaultManageServerURI.split("\\.");
        StringBuffer sbSever = new StringBuffer().append(tempdata[0]).append(".").append("*.").append(tempdata[tempdata.length - 1]);
        tvManageServerIP.setText(sbSever.toString());
        tempdata = device.getWorkServer().split("\\.");
        sbSever = new StringBuffer().append("*.*.").append(tempdata[tempdata.length - 2]).append(".").append(tempdata[tempdata.length - 1]);
        tvWorkServerIP.setText(sbSever.toString());

        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFinish = true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home returns to DeviceFragment with the same device; false is still returned for
                // every item.
                getContext().ChangeFragment(DeviceFragment.class, device, false);
                break;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NetworkCheckFragment"); //Umeng onPause
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NetworkCheckFragment"); //Umeng onResume
        isFragmentStoped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentStoped = true;
        // Matches the register in checkServerState, and the service is stopped only if this
        // fragment started it.
        if (isRegisted) {
            isRegisted = false;
            mContext.unregisterReceiver(brReceiver);
        }
        if (isCheckNetSpeed) {
            isCheckNetSpeed = false;
            mContext.stopService(intent_speed);
        }
    }

    @Override
    public boolean processBackPressed() {
        // Back leads to DeviceFragment with the same device, and returning true marks the press as
        // handled.
        getContext().ChangeFragment(DeviceFragment.class, device, false);
        return true;
    }

}
