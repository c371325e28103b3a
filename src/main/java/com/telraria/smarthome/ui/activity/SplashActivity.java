/*
 * Runs the start-up screen: it fades the layout in over two seconds, starts a device-update thread
 * and a client-status thread, and registers an update listener with the shared device list
 * manager. A waiting dialog is shown unless the device list is already updated. Permission checks
 * ask for phone state first and storage second. Each grant, and the end of the animation via
 * redirectto, is announced by sending PREOARE_OK to mHandler. The progress flags are volatile, so
 * a change made on one thread is seen on another, as when getPermissions polls a flag that
 * onRequestPermissionsResult sets.
 */
package com.telraria.smarthome.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppManager;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.IUpdateListener;
import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;

import java.util.List;

import unnamed.ClientStatusThread;
import unnamed.DeviceUpdateThread;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.OpenSettingsListener2;
import unnamed.SplashAnimationListener;
import unnamed.SplashExitListener;
import unnamed.SplashExitListener2;
import unnamed.SplashHandler;
import unnamed.SplashUpdateListener;
import unnamed.StringHelper;

public class SplashActivity extends FragmentActivity {

	public static final String TAG = "SplashActivity";

	/*
	 * show preparing status
	 */
	public static final int PREOARE_OK = 1;
	public static final int APP_IS_EXIT = 0;
	public static int progress = 0;
	public Context mContext;
	public Wait4aWhileFragment dialog;
	/**
	 * define the state of request permission
	 */
	public volatile boolean storagePermissionGranted = false;
	public volatile boolean phonePermissionGranted = false;

	public volatile  boolean animComplete = false;
	public volatile boolean stateCheckComplete = false;
	public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
	public final static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 2;


	/*
	 * define Handler for communication intent and UI thread
	 */
	public final Handler mHandler = new Handler(new SplashHandler(this));

	public DeviceListManager mDeviceListManager;


	/**
	 * For each device added by config, asks the server for an update and merges the answer into
	 * that device's saved JSON record under url, md5, version and size. Every path past the null
	 * check assigns deviceUpdateParams afresh, so no value carries over from the previous device.
	 */
	public final void checkDeviceUpdate(){
		JsonObject deviceUpdateParams = null;

		List<Deviceinfo> deviceList = DeviceListManager._instance.getDeviceList();
		// query update info for each device
		for(Deviceinfo d :deviceList){
			if(!d.isAddByConfig())
				continue; // if not add by config, do not check update
			String feedId = d.getFeedId();
			JsonObject res = APICheckUpdate.checkDeviceUpdate(feedId);
			if(res == null){
				StringHelper.logConcat("[DeviceUpdate]no update for device ", feedId, TAG);
				continue;
			}

			String localUpdateStr = AppConfig.getAppConfig(this.mContext).getDeviceUpdateParams(feedId);
			if(localUpdateStr == null || localUpdateStr.equals("")) {
				deviceUpdateParams = new JsonObject();
			} else {
				try {
					deviceUpdateParams = new JsonObject(localUpdateStr);

					// Keeps the saved record when the server offers an older version: server 5
					// against saved 7 skips the device, while 7 against 7 falls through to the
					// updating check.
					if(Integer.parseInt(res.get("version_code").toString()) < Integer.parseInt(deviceUpdateParams.get("version").toString())){
						Log.d(TAG, "[DeviceUpdate]checked update version is less than saving update version, no need to saving");
						continue;
					}

					// With -2 as the fallback, a record without an updating value counts as not
					// updating; a value of zero or more skips the device so its record is not
					// replaced.
					if (deviceUpdateParams.optInt("updating", -2) >= 0)
						continue;

				} catch (JsonException e) {
					// An unreadable saved record is replaced by an empty object, so the server
					// answer is stored fresh.
					deviceUpdateParams = new JsonObject();
					e.printStackTrace();
				}
			}

			// set params for update result
			try {
				deviceUpdateParams.put("url", (Object) res.get("firmware_url").toString());
				deviceUpdateParams.put("md5", (Object) res.get("firmware_md5code").toString());
				deviceUpdateParams.put("version", (Object) res.get("version_code").toString());
				deviceUpdateParams.putInt("size", res.getInt("firmware_size"));
				AppConfig.getAppConfig(this.mContext).setDeviceUpdateParams(feedId, deviceUpdateParams.toString());
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one client status check per device in the manager's current list; no results are
	 * gathered here.
	 */
	public final void getClientStatus(){
		List<Deviceinfo> mList = mDeviceListManager.getDeviceList();
		for(Deviceinfo d : mList){
			APIMasterClient.checkClientStatus(d.getFeedId());
		}
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until phonePermissionGranted is true. Only
	 * the grant branch of onRequestPermissionsResult sets it; a denial sets it false and shows the
	 * exit-or-settings dialog, so the loop keeps waiting. Storage is checked only after that, and
	 * below API 16 it counts as granted without a request.
	 */
	@SuppressLint("NewApi")
	public final void getPermissions(){

		//phone state
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			Log.d(TAG, "READ_PHONE_STATE denied");
			requestPermissions(
					new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

		} else {
			phonePermissionGranted = true;

			mHandler.sendEmptyMessage(PREOARE_OK);
		}
		// wait until get the permission of phone state
		while (true) {
			if (phonePermissionGranted) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		//storage
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {	 // SDK_INT >= 16
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				Log.d(TAG, "READ_EXTERNAL_STORAGE denied");
				requestPermissions(
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE );

			} else {
				storagePermissionGranted = true;

				mHandler.sendEmptyMessage(PREOARE_OK);
			}
		} else {
			storagePermissionGranted = true;

			mHandler.sendEmptyMessage(PREOARE_OK);
		}

	}

	public final boolean isupdated(){
		return mDeviceListManager.isUpdated();
	}

	/**
	 * Marks the splash animation as finished and sends the same PREOARE_OK message that permission
	 * grants use.
	 */
	public final void redirectto(){
		animComplete= true;

		mHandler.sendEmptyMessage(PREOARE_OK);
	}

	public IUpdateListener getUpdateListener(){
		return listener;
	}

	/**
	 * Created once per activity, so the instance registered in onCreate is the same one removed in
	 * onDestroy.
	 */
	public IUpdateListener listener = new SplashUpdateListener(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.isFirstEnterApp = true;
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		Log.i(TAG, "onCreate");
		mContext = this.getApplicationContext();

		new DeviceUpdateThread(this).start();
		AppManager.getAppManager().addActivity(this);
		mDeviceListManager = DeviceListManager._instance;
		mDeviceListManager.RegisterUpdateListener(this.getUpdateListener());
		new ClientStatusThread(this).start();
		MobclickAgent.setCheckDevice(true);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setEnableEventBuffer(false);
		// Publishes this activity through the static AppContext.splash field.
		AppContext.splash=this;
		dialog = Wait4aWhileFragment.newInstance(PREOARE_OK);


		dialog.show(getSupportFragmentManager(), "dialog");
		// When the device list is already updated, the waiting dialog is dismissed right after
		// being shown.
		if(isupdated())dialog.dismiss();

		// Fades from 70% to full opacity over 2000 ms; the listener is attached after setAnimation
		// and gets this activity.
		AlphaAnimation aa = new AlphaAnimation(0.7f, 1.0f);
		aa.setDuration(2000);
		view.setAnimation(aa);
		aa.setAnimationListener(new SplashAnimationListener(this));

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		AppManager.getAppManager().finishActivity(this);
		// Pairs with the registration in onCreate, using the same listener instance.
		mDeviceListManager.unRegisterUpdateListener(this.getUpdateListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashActivity");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int [] grantResults){

		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "callBack: permission granted");
					storagePermissionGranted = true;

					mHandler.sendEmptyMessage(PREOARE_OK);
				} else {
					Log.d(TAG, "callBack: permission denied");
					storagePermissionGranted = false;
					// The denial dialog cannot be cancelled, so the user must choose exit or
					// settings; the storage and phone cases differ only in message and exit
					// listener.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setTitle(R.string.permission_request);
					dialog.setMessage(R.string.no_storage_permission_info);
					dialog.setNegativeButton(R.string.cancel,new SplashExitListener2(this));
					dialog.setPositiveButton(R.string.go_setting,new OpenSettingsListener2(this));
					dialog.show();
				}
				break;
			case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "callBack: permission granted");
					phonePermissionGranted = true;

					mHandler.sendEmptyMessage(PREOARE_OK);
				} else {
					Log.d(TAG, "callBack: permission denied");
					phonePermissionGranted = false;
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setTitle(R.string.permission_request);
					dialog.setMessage(R.string.no_phone_permission_info);
					dialog.setNegativeButton(R.string.cancel,new SplashExitListener(this));
					dialog.setPositiveButton(R.string.go_setting,new OpenSettingsListener2(this));
					dialog.show();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashActivity");

	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Logs the trim level after the default handling has run.
		Log.i(TAG, "onTrimMemory " + this + ": " + level);
	}
}
