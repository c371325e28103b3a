/*
 * Runs an on-demand home network diagnosis. Each press of the test button goes to
 * checkServerState, which clears the result views and registers the "NetSpeed" receiver. It then
 * fills in Wi-Fi connection, signal level and frequency from AppContext.ifWifiConnect and starts
 * four background checks: manage server ping, manage server access, timer service and push
 * service. Each check runnable and the receiver are built with this fragment, so they share its
 * public flags, timestamps and views. checkNetworkSpeed starts or stops the speed service as the
 * active network comes and goes. onStop undoes the receiver and service; onDestroy may drop the
 * MQTT connection to workServer.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.stunservice.NetworkType;
import com.telraria.smarthome.ui.activity.HomeNetworkCheckActivity;
import com.telraria.smarthome.ui.activity.MainActivity;

import java.util.List;

import unnamed.ConnectionManager;
import unnamed.StringHelper;
import unnamed.NetSpeedReceiver;
import unnamed.ManageServerPingTask;
import unnamed.ManageServerAccessChecker;
import unnamed.TimerServerCheckTask;
import unnamed.PushServiceCheckTask2;
import unnamed.NetworkCheckHandler;
import unnamed.MqttConnection;

public class HomeNetworkCheckFragment extends BeadFragment implements
		View.OnClickListener {

	public static final String TAG = "HomeNetworkCheckFragment";
	/**
	 * Also matched against each device's work server and used to build the MQTT client handle
	 * removed in onDestroy. The work-server (MQTT broker) setting, so runs can point it here.
	 */
	public static String workServer = AppConfig.config_defaultWorkServerURI;
	/**
	 * Per-check result flags and start/end timestamps. They are public, and the runnables that
	 * receive this fragment can reach them.
	 */
	public boolean isManageServerActive;
	public boolean isTimerServerActive;
	public boolean isPushServerActive;
	public boolean isManageServerAccess;

	public long startManageServer, endManageServer;
	public long startManageServerAccess, endManageServerAccess;
	public long startTime, endTime;
	public long startPush, endPush;

	public Intent intent_speed;
	public Context mContext;

	public TextView tvWifiState, tvSignal, tvNetSpeed, tvManageServer,
			tvManageServerDelay, tvTimer, tvTimerDelay, tvPushDelay, tvPush,
			tvAccess, tvAccessDelay, tvSignalState, tvWifiFre,
			tvWifiFreState, tvNetSpeedState, tvManageServerIP;
	public Button test_update;

	public View parentView;

	public IntentFilter mFilter;
	public BroadcastReceiver brReceiver;

	public final int MANAGE_SERVER_STATE = 1;
	public final int MANAGE_SERVER_ACCESS = 2;

	/**
	 * Keeps registerReceiver and unregisterReceiver paired. checkServerState sets it when it
	 * registers, and onStop clears it when it unregisters, so the receiver is never registered
	 * twice. Unregistering a receiver that is not registered would throw IllegalArgumentException.
	 */
	public boolean isRegisted = false;
	/**
	 * True while checkNetworkSpeed has the speed service running. onStop and checkServerState
	 * reset it and stop the service.
	 */
	public boolean isCheckNetSpeed = false;

	public boolean isFinish = false;
	/**
	 * Set in onStop and cleared in onResume. While it is set, checkNetworkSpeed returns at once,
	 * so a stopped fragment never restarts the service.
	 */
	public boolean isFragmentStoped = false;
	/**
	 * checkServerState resets the counter to 0 on each run. TOTAL_CHECK_COUNT equals the four
	 * check threads started there.
	 */
	public int checkCount = 0;
	public final int TOTAL_CHECK_COUNT = 4;
	
	/**
	 * Each thread field holds the last thread started for its runnable. startCheckThread reuses
	 * that thread while it is alive, so repeated button presses never run the same check twice at
	 * once.
	 */
	public Thread checkManageServerThread;
	public Runnable checkManageServerRunnable = new ManageServerPingTask(this);
	
	public Thread checkManageServerAccessThread;
	public Runnable checkManageServerAccessRunnable = new ManageServerAccessChecker(this);
	
	public Thread checkTimeServiceThread;
	public Runnable checkTimeServiceRunnable = new TimerServerCheckTask(this);
	
	public Thread checkPushServiceThread;
	public Runnable checkPushServiceRunnable = new PushServiceCheckTask2(this);

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, with
	 * NetworkCheckHandler as its callback.
	 */
	public Handler handler = new Handler(new NetworkCheckHandler(this));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called, and that call is where the action bar
		// is set up.
		setHasOptionsMenu(true);
		isFinish = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_home_network_check,
				container, false);
		// Throws ClassCastException if the host is not HomeNetworkCheckActivity. The receiver and
		// service calls all go through this same context, which keeps their register/unregister
		// and start/stop pairs matched.
		mContext = ((HomeNetworkCheckActivity) getActivity()).getBaseContext();
		tvWifiState = (TextView) parentView.findViewById(R.id.home_tvWifiState);
		tvSignal = (TextView) parentView.findViewById(R.id.home_tvSignal);
		tvSignalState = (TextView) parentView
				.findViewById(R.id.home_tvSignalState);
		tvWifiFre = (TextView) parentView.findViewById(R.id.home_tvWifiFre);
		tvWifiFreState = (TextView) parentView
				.findViewById(R.id.home_tvWifiFreState);
		tvNetSpeed = (TextView) parentView.findViewById(R.id.home_tvNetSpeed);
		tvNetSpeedState = (TextView) parentView
				.findViewById(R.id.home_tvNetSpeedState);
		tvManageServerIP = (TextView) parentView
				.findViewById(R.id.home_tvManageServerIP);
		tvManageServer = (TextView) parentView
				.findViewById(R.id.home_tvManageServer);
		tvManageServerDelay = (TextView) parentView
				.findViewById(R.id.home_tvManageServerDelay);
		tvTimer = (TextView) parentView.findViewById(R.id.home_tvTimer);
		tvTimerDelay = (TextView) parentView.findViewById(R.id.home_tvTimerDelay);
		tvAccess = (TextView) parentView.findViewById(R.id.home_tvAccess);
		tvAccessDelay = (TextView) parentView
				.findViewById(R.id.home_tvAccessDelay);
		tvPushDelay = (TextView) parentView.findViewById(R.id.home_tvPushDelay);
		tvPush = (TextView) parentView.findViewById(R.id.home_tvPush);
		test_update = (Button) parentView.findViewById(R.id.home_test_update);
		test_update.setOnClickListener(this);
		intent_speed = new Intent(mContext, GetNetSpeedService.class);
		// Limits the explicit service intent to this app's package.
		intent_speed.setPackage("com.telraria.smarthome");

		// Only the "NetSpeed" action is matched. The receiver is registered later, in
		// checkServerState, not here.
		mFilter = new IntentFilter();
		mFilter.addAction("NetSpeed");
		brReceiver = new NetSpeedReceiver(this);
		
		// show only the first part of the manage server address
		String[] manageS = AppConfig.config_defaultManageServerURI.split("\\.");
		StringBuffer manageSS = new StringBuffer();
		manageSS.append(manageS[0]).append(".").append("*.").append("*");
		tvManageServerIP.setText(manageSS.toString());
		return parentView;
	}

	private void initActionBar() {
		ActionBar ab = getContext().getSupportActionBar();
		// The mask limits the change to the logo and home-as-up bits and turns both on; every
		// other display option keeps its current value.
		ab.setDisplayOptions(ab.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
		ab.setTitle(getString(R.string.homeNetworkCheck));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu items are inflated; the callback only configures the action bar.
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up starts MainActivity as a new activity. Returning false lets other handlers still
			// see the item.
			Intent it = new Intent(mContext, MainActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
		return false;
	}

	private Thread startCheckThread(Thread thread, Runnable runnable){
		// Starts a new thread only when the given one is null or has finished, and returns
		// the thread that is now in use.
		if(thread == null || !thread.isAlive()){
			thread = new Thread(runnable);
			thread.start();
		}
		return thread;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Re-enables checkNetworkSpeed after an onStop.
		isFragmentStoped = false;

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Set first, so a checkNetworkSpeed call arriving during teardown returns instead of
		// starting the service again.
		isFragmentStoped = true;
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
	public void onDestroy() {
		super.onDestroy();
		isFinish = true;

		// remove the push connection if no device uses the work server
		List<Deviceinfo> deviceinfoList = DeviceListManager._instance.getDeviceList();
		boolean isDeviceOn = false;
		// An empty list leaves isDeviceOn false, so the connection is removed. workServer must be
		// non-null for equals.
		if (deviceinfoList.size() > 0) {
			for (Deviceinfo deviceinfo : deviceinfoList){
				if (workServer.equals(deviceinfo.getWorkServer())){
					isDeviceOn = true;
					break;
				}
			}
		}
		if (!isDeviceOn){
			String clientHandle = StringHelper.newBuilder("tcp://" + workServer + ":1883")
					.append(AppConfig.getClientId()).toString();
			MqttConnection conn = ConnectionManager.getInstance(mContext).findConnectionByClientHandle(clientHandle);
			if(conn != null) {
				Log.d(TAG, "home network check finish, no connection, remove clienthandle");
				ConnectionManager.getInstance(mContext).removeConnectionByClientHandle(conn);
			}
		}
	}

	/**
	 * Starts the net speed service when a network is available and stops it
	 * when the network is gone.
	 */
	public final void checkNetworkSpeed() {
		if (isFragmentStoped) {
			return;
		}
		// An empty type string is treated as no network. There are three cases. With no network
		// while the service runs, it stops and the speed views are hidden. With a network while it
		// is idle, it starts and the views are shown. With a network while it runs, the views are
		// only re-shown. No network while idle changes nothing. getActivity() must be non-null
		// here.
		String networkType = NetworkType.GetNetworkType(((ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		if (networkType.equals("") && isCheckNetSpeed) {
			isCheckNetSpeed = false;
			mContext.stopService(intent_speed);
			tvNetSpeed.setVisibility(View.INVISIBLE);
			tvNetSpeedState.setVisibility(View.INVISIBLE);
		} else if (!networkType.equals("") && !isCheckNetSpeed) {
			isCheckNetSpeed = true;
			tvNetSpeed.setVisibility(View.VISIBLE);
			tvNetSpeedState.setVisibility(View.VISIBLE);
			mContext.startService(intent_speed);
		} else if (isCheckNetSpeed) {
			tvNetSpeed.setVisibility(View.VISIBLE);
			tvNetSpeedState.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets every result before a new run. It leaves the speed service stopped and
	 * isCheckNetSpeed false, so only a later checkNetworkSpeed call starts it again.
	 */
	private void checkServerState() {
		checkCount = 0;
		tvSignalState.setVisibility(View.INVISIBLE);
		tvSignal.setVisibility(View.INVISIBLE);
		tvWifiFre.setVisibility(View.INVISIBLE);
		tvWifiFreState.setVisibility(View.INVISIBLE);
		tvNetSpeed.setVisibility(View.INVISIBLE);
		tvNetSpeedState.setVisibility(View.INVISIBLE);

		tvWifiState.setText("");
		tvManageServer.setText("");
		tvTimer.setText("");
		tvTimerDelay.setText("");
		tvManageServerDelay.setText("");
		tvPushDelay.setText("");
		tvPush.setText("");
		tvAccess.setText("");
		tvAccessDelay.setText("");

		if (!isRegisted) {
			isRegisted = true;
			mContext.registerReceiver(brReceiver, mFilter);
		}
		if (isCheckNetSpeed) {
			isCheckNetSpeed = false;
		}
		mContext.stopService(intent_speed);

		// wifiInfo[0] is passed to calculateSignalLevel as an RSSI in dBm. A value of 0 or ≤ -127
		// counts as disconnected. wifiInfo[2] is compared to 5000 as a frequency in MHz.
		int[] wifiInfo = AppContext.ifWifiConnect();
		if (wifiInfo[0] == 0 || wifiInfo[0] <= -127) {
			tvWifiState.setText(R.string.disconnect);
			tvSignalState.setVisibility(View.INVISIBLE);
			tvSignal.setVisibility(View.INVISIBLE);
			tvWifiFre.setVisibility(View.INVISIBLE);
			tvWifiFreState.setVisibility(View.INVISIBLE);
		} else {
			tvWifiState.setText(R.string.already_connect);
			tvSignalState.setVisibility(View.VISIBLE);
			tvSignal.setVisibility(View.VISIBLE);
			tvWifiFre.setVisibility(View.VISIBLE);
			tvWifiFreState.setVisibility(View.VISIBLE);

			int numLevels = 5;
			// With 5 levels the result is 0–4, so the switch covers every value. For example, a
			// strong -50 dBm signal maps to 4 (very_good).
			int level = WifiManager.calculateSignalLevel(wifiInfo[0], numLevels);
			switch (level) {
			case 4:
				tvSignalState.setText(R.string.very_good);
				break;
			case 3:
				tvSignalState.setText(R.string.good);
				break;
			case 2:
				tvSignalState.setText(R.string.normal);
				break;
			case 1:
				tvSignalState.setText(R.string.bad);
				break;
			case 0:
				tvSignalState.setText(R.string.very_bad);
				break;
			default:
				break;
			}
			tvSignal.setText(StringHelper.newBuilder("").append(wifiInfo[0]).toString());
			// Example: 5180 shows "5G" and 2437 shows "2.4G". Exactly 5000 is labelled "2.4G".
			if (wifiInfo[2] > 5000) {
				tvWifiFreState.setText("5G");
			} else {
				tvWifiFreState.setText("2.4G");
			}
			tvWifiFre.setText(StringHelper.newBuilder("").append(wifiInfo[2]).toString());
		}

		// Started only after the views are reset. A check whose previous thread is still alive
		// keeps running and is not restarted.
		checkManageServerThread = startCheckThread(checkManageServerThread, checkManageServerRunnable);
		checkManageServerAccessThread = startCheckThread(checkManageServerAccessThread, checkManageServerAccessRunnable);
		checkTimeServiceThread = startCheckThread(checkTimeServiceThread, checkTimeServiceRunnable);
		checkPushServiceThread = startCheckThread(checkPushServiceThread, checkPushServiceRunnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_test_update:
			checkServerState();
			break;
		}
	}

	@Override
	public boolean processBackPressed() {
		// Returning true stops the host from handling back further; MainActivity is started
		// instead.
		startActivity(new Intent(mContext, MainActivity.class));
		return true;
	}
}
