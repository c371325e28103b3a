/*
 * Lets the user switch between two diagnostic fragments in one frame. The log fragment is shown
 * first, and the P2P button swaps in the P2P info fragment after starting two background threads
 * that probe the NAT type and the network details. It uses the framework FragmentManager for the
 * swap, and the options menu sets the action bar with an up arrow that finishes the screen.
 */
package com.telraria.smarthome.ui.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.stunservice.GetNATTypeRunnable;
import com.telraria.smarthome.stunservice.GetNetInfoRunnable;
import com.telraria.smarthome.ui.fragment.LogInfoFragment;
import com.telraria.smarthome.ui.fragment.P2pInfoFragment;

//capture log
public class LogActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Both buttons route through onClick, which tells them apart by view id.
	 */
	public Button btnP2p,btnLog;
	public LogInfoFragment logFragment;
	public P2pInfoFragment p2pFragment;
	public FragmentManager fm;
	/**
	 * Holds only the most recent transaction. Each click begins and commits a fresh one.
	 */
	public FragmentTransaction transaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		btnP2p = (Button) findViewById(R.id.btnP2p);
		btnLog = (Button) findViewById(R.id.btnLog);
		btnP2p.setOnClickListener(this);
		btnLog.setOnClickListener(this);
//		set fragment
		fm = getFragmentManager();
		// After recreation the framework restores the fragment that was in the frame, so adding
		// another here would stack a duplicate.
		if (savedInstanceState == null) {
			transaction = fm.beginTransaction();
			logFragment = new LogInfoFragment();
			transaction.add(R.id.frameLayout, logFragment);
			transaction.commit();
		}

	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnP2p:
//			NAT type and network info detection
			new Thread(new GetNATTypeRunnable(AppContext.mAppContext)).start();
			
			// Both probes run on their own unmanaged threads and are started on every tap, so
			// repeated taps start more threads. The fragment swap that follows does not wait for
			// them.
			new Thread(new GetNetInfoRunnable()).start();
			fm = getFragmentManager();
			transaction = fm.beginTransaction();
			p2pFragment = new P2pInfoFragment();
			// replace removes whatever fragment is in the frame, so only one of the two panes is
			// ever attached.
			transaction.replace(R.id.frameLayout,p2pFragment);
			transaction.commit();
			break;
		case R.id.btnLog:
			fm = getFragmentManager();
			transaction = fm.beginTransaction();
			// A new instance is made on each tap rather than reusing logFragment.
			logFragment = new LogInfoFragment();
			transaction.replace(R.id.frameLayout,logFragment);
			transaction.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.log, menu);
		
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();		
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(getBaseContext().getString(R.string.log_info));
		// Returning true keeps the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	
	
	

}
