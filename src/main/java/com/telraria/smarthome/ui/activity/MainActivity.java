/*
 * Main tabbed screen with four pages in a ViewPager, kept in step with an underline indicator and
 * a tab indicator. It registers as an observer of database changes and device connection. Each
 * database change or resume recomputes the unread-message count shown on the message tab's badge.
 * When nothing is unread it posts an ongoing notification and stops the alarm service. Device
 * events show or hide a disconnect banner whose reconnect link has its own click handler. Back
 * needs a second press after a toast, using a delayed handler message, and onDestroy undoes the
 * registrations made in onCreate.
 */
package com.telraria.smarthome.ui.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.adapter.MainTabAdapter;
import com.telraria.smarthome.app.AppManager;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.DeviceConnectionSubject;
import com.telraria.smarthome.ui.IDeviceConnectionObserver;
import com.telraria.smarthome.ui.IUpdateListener;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;
import com.telraria.smarthome.ui.view.BadgeView;
import com.telraria.smarthome.ui.view.PageIndicator;
import com.telraria.smarthome.ui.view.TabPageIndicator;
import com.telraria.smarthome.ui.view.TabView;
import com.telraria.smarthome.ui.view.UnderlinePageIndicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CheckMqttRunnable;
import unnamed.MainActivityHandlerCallback;
import unnamed.UpdateListenerImpl;
import unnamed.MessageCountDroppedListener;
import unnamed.ReconnectClickListener;

public class MainActivity extends BeadFragmentActivity implements
		ViewPager.OnPageChangeListener, IDataBaseObserver, IDeviceConnectionObserver {
	public static final String TAG = "MainActivity";
	public final boolean DEBUG = true;
	
	public static final String HomeFragmentTag = "home";
	public static final String FoundFragmentTag = "found";
	public static final String MessageFragmentTag = "message";
	public static final String SettingFragmentTag = "setting";
	public ViewPager mPager;
	public PageIndicator mIndicator, mIndicator2;
	public MainTabAdapter mFragmentAdapter;
	
	/**
	 * What codes sent through mHandler, which its MainActivityHandlerCallback handles.
	 */
	public static final int APP_EXIT_CHANGED = 4098;
	public static final int SHOW_DIALOG = 4099;
	public static final int CLICK_TO_RECONNECT = 4100;
	public static final int DISMISS_DIALOG = 4101;
	
	/**
	 * Static, so it is shared by every instance and replaced each time onCreate runs.
	 */
	public static Wait4aWhileFragment dialog;

    public MainActivity mContext;
    
    /**
     * Set by the first back press. While it is true, the next back press finishes the activity.
     */
    public boolean isExit = false;
	
	/**
	 * Keyed by tab index 0 to 3, and 1 is the message tab whose badge holds the unread count.
	 */
	public SparseArray<TabView> mTabViews;
	
	/**
	 * Updated only in onPageSelected, so it stays 0 until the user changes pages.
	 */
	public int currentPage;
	
	public BadgeView message_count;                                                                            
	public BeadFragment mCurrentFragment;
	
	public MessageListManager mHMessageListManager;
	
	public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
		
    public LinearLayout llDeviceDisconnectNote;
    public TextView tvReconnect;
	
	private void initTabViews() {
        // The initial capacity of 4 matches the four tabs put below. Each TabView is built from an
        // icon name, a localized title and the default button color.
        mTabViews = new SparseArray<TabView>(4);
        mTabViews.put(0, new TabView(mContext, "fa-home", mContext.getString(R.string.title_home), 
                ContextCompat.getColor(mContext, R.color.bbutton_default), 0));
        mTabViews.put(1, new TabView(mContext, "fa-comment", mContext.getString(R.string.title_message), 
                ContextCompat.getColor(mContext, R.color.bbutton_default), 0));
        mTabViews.put(2, new TabView(mContext, "fa-cloud", mContext.getString(R.string.title_cloud), 
        		ContextCompat.getColor(mContext, R.color.bbutton_default), 0));
        mTabViews.put(3, new TabView(mContext, "fa-gear", mContext.getString(R.string.title_settings), 
        		ContextCompat.getColor(mContext, R.color.bbutton_default), 0));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with finishActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
		// Both observer registrations are removed in onDestroy. Without that, the singletons would
		// keep calling back into a destroyed activity.
		DataBaseChangedSubject.SingletonHolder.INSTANCE.addObserver(this);
		DeviceConnectionSubject.SingletonHolder.INSTANCE.addObserver(this);
		
		dialog = Wait4aWhileFragment.newInstance(1);
		
		if (DEBUG) {
			Log.i(TAG, "onCreate");
			Log.i(TAG, "onCreaet componentName=" +getComponentName());
			Log.i(TAG, "onCreaet getLocalClassName=" +getLocalClassName());
		}

		setContentView(R.layout.activity_main);
		// initTabViews uses mContext for every TabView, so this assignment must come before it.
		mContext = this;
		
		
		initTabViews();
		mFragmentAdapter = new MainTabAdapter(getSupportFragmentManager(), this, mTabViews);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mFragmentAdapter);
        mPager.addOnPageChangeListener(this);
	    // With four tabs, keeping two pages on each side means tabs 1 and 2 keep all four pages
	    // attached. From tab 0 or tab 3, only the page at the far end can be released.
	    mPager.setOffscreenPageLimit(2);
	    
	    mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
	    mIndicator2 = (TabPageIndicator)findViewById(R.id.indicator2);
	    mIndicator.setViewPager(mPager,0);
	    mIndicator2.setViewPager(mPager,0);
		// The starting page is index 0, matching the position both indicators were bound to.
		mCurrentFragment = (BeadFragment)mFragmentAdapter.getItem(0);
		// For the moment, home fragment will be the default one
		
		mHMessageListManager = MessageListManager.getInstance(null);
		
		// The badge lives inside the message tab's view, so the tab views must exist before this
		// lookup.
		message_count = (BadgeView) mTabViews.get(1).findViewById(R.id.message_count);
		message_count.setOnDroppedListener(new MessageCountDroppedListener(this));
		
		llDeviceDisconnectNote = (LinearLayout)findViewById(R.id.note_device_disconnect);
		tvReconnect = (TextView)findViewById(R.id.note_reconnect);
		tvReconnect.setOnClickListener(new ReconnectClickListener(this));
	}

    @Override
    public void onBackPressed() {
    	// mCurrentFragment is set in onCreate and on every page change, so the double-press path
    	// is the usual one.
    	if (mCurrentFragment != null) {
    		Log.i(TAG, "onBackPressed");
    		
			if (!isExit) {
				isExit = true;
				String String_Title = this.getBaseContext().getResources().getString(R.string.again_exit);
				Toast.makeText(mContext, String_Title, Toast.LENGTH_SHORT).show();
				// The delayed message goes to the handler callback after 3000 ms. A second back
				// press before then finishes the activity.
				MainActivity.this.mHandler.sendEmptyMessageDelayed(APP_EXIT_CHANGED, 3000);
			} else {
				MainActivity.this.finish();
			}
		} else {
			super.onBackPressed();
			finish();
			
		}
     }

	
	@Override
	public int getFragmentContainerId() {
		return R.id.pager;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		setIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		
		DataBaseChangedSubject.SingletonHolder.INSTANCE.removeObserver(this);
		DeviceConnectionSubject.SingletonHolder.INSTANCE.removeObserver(this);
		
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		Log.i(TAG, "onResume");
		
		// Refreshes the badge each time the screen returns, because messages may have been read or
		// received elsewhere.
		updateMessageCount();
		Log.i(TAG,"MainActivity updateMessageCount");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i(TAG, "onPause");
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return null;
		case 1: // connect device
			ProgressDialog dialog = new ProgressDialog(MainActivity.this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.wait_a_moment));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}
	
	/**
	 * Field initializers run during construction, so the callback receives the activity before
	 * onCreate has set up any views.
	 */
	public Handler mHandler = new Handler(new MainActivityHandlerCallback(this)
			);
	
	@Override
	public void updateMessageCount() {
		long count = mHMessageListManager.getUnreadMessagesCount();
		// For example, a count of 0 replaces the app's notifications with the ongoing one and
		// stops the alarm service. A count of 3 changes only the badge.
		if (count <= 0) {
			updateNotification(mContext);
			Intent alarmIntent = new Intent("com.telraria.smarthome.common.ALARM_ALERT");
	        // Setting the package makes the intent explicit to this app, which stopService needs
	        // for a service intent on current platform versions.
	        alarmIntent.setPackage(this.getPackageName());
	        stopService(alarmIntent);
		}
		
		// The badge is always updated, whatever branch was taken above.
		mFragmentAdapter.getTabView(1).setTabViewCount(count);
	}	
	
	public IUpdateListener listener = new UpdateListenerImpl(this);
	
	@Override
	public void onDataBaseChanged(DataBaseTable tableName, Action action) {
		updateMessageCount();
	}
	
	public Runnable checkMqtt = new CheckMqttRunnable(this);

	private void updateNotification(Context context) {
		String title = context.getString(R.string.app_name);
		String hint = context.getString(R.string.notification_hint);
		long now =0 ;
		
		NotificationManager mNM = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setPackage("com.telraria.smarthome");
		// Request code 0 and flag 0 mean a later call reuses any matching PendingIntent that still
		// exists.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		NotificationCompat.Builder mNotificationBuilder = null;
		mNotificationBuilder = new NotificationCompat.Builder(context,null);
		int icon = 0;
		// Below API 21 the plain launcher icon is used, and from API 21 a separate icon resource
		// is used.
		if(Build.VERSION.SDK_INT < 21) {
			icon = R.drawable.ic_launcher;
		} else {
			icon = R.drawable.ic_launcher_icon;
		}
		// Ongoing and not auto-cancelled, so the notification stays until the code cancels it. A
		// when of 0 sets its timestamp to the epoch.
		mNotificationBuilder.setContentTitle(title)
		 .setContentText(hint).setSmallIcon(icon)
		 .setOngoing(true).setAutoCancel(false).setPriority(Notification.PRIORITY_MAX)
		 .setDefaults(Notification.DEFAULT_LIGHTS).setWhen(now).build();
		
		Notification notification = null;
		notification = mNotificationBuilder.build();
		notification.contentIntent = contentIntent;
		
		// Clears every notification this app has posted, then posts this one under id 1. Repeated
		// calls therefore leave exactly one.
		mNM.cancelAll();
		mNM.notify(1, notification);
	}

	@Override
	public void onDeviceConnected() {
		llDeviceDisconnectNote.setVisibility(View.GONE);
	}

	@Override
	public void onDeviceDisconnected() {
		llDeviceDisconnectNote.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
			
	}

	@Override
	public void onPageSelected(int position) {
			mCurrentFragment = (BeadFragment) mFragmentAdapter.getItem(position);
			currentPage = position;	
			// Rebuilds the options menu so it matches the newly selected tab.
			invalidateOptionsMenu();
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	
	public TabView getTabView(int index) {
		return mTabViews.get(index);
	}

	public IUpdateListener getUpdateListener() {
		return listener;
	}
}
