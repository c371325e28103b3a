/*
 * Hosts the home-network check flow as a single-fragment BeadFragmentActivity. onCreate inflates
 * the layout whose container id getFragmentContainerId reports, then pushes
 * HomeNetworkCheckFragment. Activity results go to whichever fragment is current, and resume and
 * pause are reported to the analytics agent.
 */
package com.telraria.smarthome.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

public class HomeNetworkCheckActivity extends BeadFragmentActivity{
	public final String TAG = HomeNetworkCheckActivity.class.getSimpleName();
	
	@Override
	public int getFragmentContainerId() {
		return R.id.home_network_check_fragment;
	}

	@Override
	public void updateMessageCount() {
		// no message count to update here, do nothing
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the current fragment
        super.onActivityResult(requestCode, resultCode, data);
        BeadFragment fragment = getCurrentFragment();
        // Relies on a fragment already being current, which the push in onCreate provides.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_network_check);
		Log.i(TAG, "onCreate");
		
		// Must follow setContentView so the container returned by getFragmentContainerId exists.
		// The null argument passes the fragment no arguments.
		pushFragmentToBackStack(HomeNetworkCheckFragment.class, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// Only requests a collection once teardown is done; the VM may ignore it.
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();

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
