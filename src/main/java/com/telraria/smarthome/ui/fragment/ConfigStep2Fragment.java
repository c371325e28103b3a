/*
 * Shows step 2 of setup, an animated guide image, and waits for the user to press the indicator
 * button. It then passes on the homeWifi map it received, unchanged, to ConfigStep3Fragment. The
 * animation runs only while the fragment is resumed: onResume starts it and onPause stops it.
 */
package com.telraria.smarthome.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;

import java.util.Map;

public class ConfigStep2Fragment extends BeadFragment implements View.OnClickListener {
	public final String TAG = ConfigStep2Fragment.class.getSimpleName() ;
    public  View parentView ;
    public BootstrapButton mIndicatorFlash ;
	public ImageView mIvConfigState ;
	public  AnimationDrawable anim ;
	public Map<String,String> homeWifi ;


	private void initActionBar() {
		ActionBar actionBar = getContext().getSupportActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(getContext().getBaseContext().getString(
				R.string.add_device));
		actionBar.setSubtitle(getContext().getString(R.string.prepare_config_subtitle)); 
	}

    @Override//fragment创建时
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
   }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		parentView = inflater.inflate(R.layout.fragment_config_step2,
				container, false);
		mIndicatorFlash = (BootstrapButton) parentView
				.findViewById(R.id.indicator_flash);
		mIndicatorFlash.setOnClickListener(this);

		mIvConfigState = (ImageView) parentView
				.findViewById(R.id.iv_guide_config_doorbell);
		// This cast needs the layout's image drawable to be an AnimationDrawable, or inflation of
		// this screen fails with ClassCastException.
		anim = (AnimationDrawable) mIvConfigState.getDrawable();
		// The cast from the inherited mDataIn is unchecked. A non-Map value fails here, while a
		// map with other value types fails only when its values are read as strings.
		homeWifi = (Map<String,String>) mDataIn ;
		return parentView;
	}
	
	
	@Override//fragment恢复时
	public void onResume() {
      super.onResume();
	  MobclickAgent.onPageStart(TAG); 
      // The animation starts on each resume, pairing with the stop in onPause.
      anim.start(); 
    	}

	@Override
	public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(TAG); 
      anim.stop(); 		
    	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			getContext().onBackPressed();
			break;
		default:
			break;
		}
		return bRet;
	}

	@Override
	public void onDestroyOptionsMenu() {
		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}

	
	
	@Override
	public void onClick(View v) {
		// Only the indicator button moves on; any other click is ignored.
		if (v.getId() == R.id.indicator_flash)
			getContext().ChangeFragment(ConfigStep3Fragment.class, homeWifi);
		
	}




}
