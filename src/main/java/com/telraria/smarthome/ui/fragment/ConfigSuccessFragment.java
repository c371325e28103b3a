/*
 * Shows the result of a device configuration attempt, which is success when the fragment was
 * handed a Deviceinfo and failure when it was not. On success, onCreateView stores or merges the
 * device into DeviceListManager, subscribes to it and records a client status, and the confirm
 * button saves any rename and closes the host screen. On failure, it shows soft-AP hints or a
 * generic message, the button goes back to ConfigStep1Fragment, and a feedback link starts
 * FeedbackThread. onCreate must run before onCreateView so that currentDevice and mContext are
 * set.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;

import unnamed.HelpClickListener2;
import unnamed.FeedbackThread;

public class ConfigSuccessFragment extends BeadFragment implements
		View.OnClickListener {
	public Context mContext;
	public EditText mDeviceNameView;// now I use device Name to replace feedId
	public TextView mDeviceIDView;
	public TextView mConfigStatusText;
	public TextView mConfigHelpText;
	public BootstrapButton mConfigAddButton;
	public LinearLayout mConfigSuccessLayout;
	public LinearLayout mConfigFailedLayout;
	public TextView feedback;
	/**
	 * Null means configuration failed. After a successful onCreateView it refers to the instance
	 * returned by addDeviceToDataBase, so a later rename in onClick changes that stored object.
	 */
	public Deviceinfo currentDevice;
	public View parentView;
	public final String TAG = ConfigSuccessFragment.class.getSimpleName();
	public final boolean DEBUG = true;

	public ConfigSuccessFragment() {
		// Required empty public constructor
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_config:
			// With a device, the button confirms the name. Without one, it is the retry button and
			// swaps the host activity back to ConfigStep1Fragment.
			if (currentDevice != null) {
				String devicename = mDeviceNameView.getText().toString();
				// An empty name only shows a toast and leaves the screen open, so the device keeps
				// its previous name.
				if (devicename == null || devicename.equals("")) {
					Toast.makeText(getContext(),
							mContext.getString(R.string.product_name_check),
							Toast.LENGTH_SHORT).show();
				} else {
					currentDevice.setDeviceName(devicename);
					// The rename must be written through the manager before the screen closes, or
					// it is lost.
					DeviceListManager._instance.updateDevice(currentDevice);
					configSuccessJumpToMainActivity();
				}
			} else {
				((BeadFragmentActivity) mContext).ChangeFragment(
						ConfigStep1Fragment.class, true);
			}
			break;
		case R.id.feedback:
			Toast.makeText(mContext, R.string.feedback_info, Toast.LENGTH_LONG)
					.show();
			// The long toast tells the user feedback is being sent, while FeedbackThread does the
			// work off the UI thread.
			new FeedbackThread(this).start();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyOptionsMenu() {

	}

	/**
	 * 添加到数据库时发现存在这个设备了，就更新数据库，否则保存数据库
	 * 
	 * @param currentDevice
	 */
	private Deviceinfo addDeviceToDataBase(Deviceinfo currentDevice) {
		String nickname = currentDevice.getDeviceName();
		String feedId = currentDevice.getFeedId();
		int batteryPercentage = currentDevice.getBattery();
		int signalValue = currentDevice.getWifiSignal();
		String firmware = currentDevice.getFirmwareVersion();
		long addTime = currentDevice.getAddTime();
		String workServer = currentDevice.getWorkServer();
		EnumDeviceType deviceType = currentDevice.getDeviceType();
		// The feed ID is the lookup key. A match is updated in place, which avoids creating a
		// duplicate entry for a device that is configured again.
		Deviceinfo temp = DeviceListManager._instance.getDeviceBySn(feedId);
		if (temp == null) {
			temp = new Deviceinfo(nickname, feedId, deviceType, workServer,
					batteryPercentage, addTime, firmware, signalValue);
		} else {
			temp.setDeviceName(nickname);
			temp.setWorkServer(workServer);
			temp.setBattery(batteryPercentage);
			temp.setAddTime(addTime);
			temp.setFirmwareVersion(firmware);
			temp.setWifiSignal(signalValue);
			// Only an existing entry is flagged here, and its device type is left unchanged.
			temp.setAddByConfig(true);
		}
		// Both new and merged entries go through addDevice, and callers must use the returned
		// object rather than the argument.
		DeviceListManager._instance.addDevice(temp);
		return temp;
	}

	private void configSuccessJumpToMainActivity() {
		// The object returned by getContext() is finished here, which closes the whole
		// configuration screen.
		getContext().finish();
	}

	private void initActionBar() {
		ActionBar actionBar = getContext().getSupportActionBar();
		actionBar.setTitle(getContext().getString(
				R.string.add_device));
		// The subtitle is the success or failure string wrapped in brackets, for example "[" +
		// text + "]".
		if ((Deviceinfo) mDataIn != null) {
			actionBar.setSubtitle(new StringBuilder("[").append(
					getContext().getString(R.string.success_config_status))
					.append("]").toString());
		} else {
			actionBar.setSubtitle(new StringBuilder("[").append(
					getContext().getString(R.string.fail_device)).append("]")
					.toString());
		}
	}

	private void initComponent() {
		mDeviceNameView = (EditText) parentView
				.findViewById(R.id.devNameInput);
		mDeviceIDView = (TextView) parentView.findViewById(R.id.input_serial_num);
		mConfigStatusText = (TextView) parentView
				.findViewById(R.id.config_ing);
		mConfigHelpText = (TextView) parentView
				.findViewById(R.id.config_hint);
		mConfigAddButton = (BootstrapButton) parentView
				.findViewById(R.id.add_config);
		mConfigSuccessLayout = (LinearLayout) parentView
				.findViewById(R.id.config_success);
		mConfigFailedLayout = (LinearLayout) parentView
				.findViewById(R.id.config_failded);
		feedback = (TextView) parentView.findViewById(R.id.feedback);
		feedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		feedback.getPaint().setAntiAlias(true);// 抗锯齿
		feedback.setOnClickListener(this);
		mConfigAddButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.i(TAG, "onCreate");
		}
		setHasOptionsMenu(true);
		// mDataIn is cast as-is, so whatever object the previous step passed decides which path
		// this screen shows.
		currentDevice = (Deviceinfo) mDataIn;
		mContext = getContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		parentView = inflater.inflate(R.layout.fragment_config_success,
				container, false);
		if (DEBUG) {
			Log.i(TAG, "onCreateView");
		}
		initComponent();
		// The success path runs in order: show the name and ID, init server settings for the feed
		// ID, store or merge the device, subscribe, then register it as master client.
		if (currentDevice != null) {
			// 配置成功;
			mConfigStatusText
					.setText(R.string.success_config_status);
			mDeviceNameView.setEnabled(true);
			mDeviceNameView.setText(currentDevice.getDeviceName());
			mDeviceIDView.setText(currentDevice.getFeedId());
			mConfigAddButton.setText(R.string.ok);
			mConfigSuccessLayout.setVisibility(View.VISIBLE);
			mConfigFailedLayout.setVisibility(View.GONE);
			/**
			 * 初始化服务器配置
			 */
			AppConfig.getAppConfig(mContext).initDeviceSettings(
					currentDevice.getFeedId());
			/**
			 * 添加到数据库，并且订阅
			 */
			currentDevice = addDeviceToDataBase(currentDevice);
			final String feedId = currentDevice.getFeedId();
			AppContext.mAppContext.subscribeDevice(currentDevice);
			// The client status is 0 when setMasterClient returns true and 2 otherwise.
			if (APIMasterClient.setMasterClient(feedId)) {
				AppConfig.getAppConfig(mContext).setClientStatus(feedId, 0);
			} else {
				AppConfig.getAppConfig(mContext).setClientStatus(feedId, 2);
			}
		} else {
			// 配置失败;
			if (ConfigStep3Fragment.isSoftApMode) {
				// 如果是软AP模式，给用户一些提示;
				if (!ConfigStep3Fragment.hint.toString().equals("")) {
					// The help text appears only when ConfigStep3Fragment collected a non-empty
					// hint. Tapping it opens HelpClickListener2.
					mConfigHelpText.setVisibility(View.VISIBLE);
					mConfigHelpText
							.setOnClickListener(new HelpClickListener2(this));
				}
				// In soft-AP mode the step log from ConfigStep3Fragment is shown left-aligned in
				// place of the generic failure text.
				mConfigStatusText.setGravity(Gravity.LEFT);
				mConfigStatusText.setText(ConfigStep3Fragment.stepInfo.toString());
				feedback.setVisibility(View.VISIBLE);
			} else {
				mConfigStatusText.setText(mContext
						.getString(R.string.fail_device));
			}
			// Both failure variants share this smaller, darker style and the re-configure button
			// label.
			mConfigStatusText.setTextSize(15);
			mConfigStatusText.setTextColor(ContextCompat
					.getColor(mContext, R.color.black3));
			mConfigAddButton.setText(R.string.re_config);
			mConfigSuccessLayout.setVisibility(View.GONE);
			mConfigFailedLayout.setVisibility(View.VISIBLE);
		}

		return parentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getContext().onBackPressed();
		}
		// Home triggers a back press, but false is still returned for every item.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is paired: onResume starts it and onPause ends it under the same TAG.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

}
