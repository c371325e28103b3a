/*
 * Base fragment that logs each lifecycle callback under the concrete subclass's short class name
 * and supplies default navigation hooks for IBeadFragment. onResume calls onBack on every resume
 * after the first, onStop calls onLeave, and onEnter stores the incoming data in mDataIn.
 * getContext narrows the host activity to BeadFragmentActivity for subclasses.
 */
package com.telraria.smarthome.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;
import com.telraria.smarthome.ui.view.TabView;

public abstract class BeadFragment extends Fragment implements IBeadFragment
{

	public static final boolean	DEBUG		= true;
	public static final String	TAG			= "BeadFragment";

	/**
	 * Lets onResume tell the first resume apart from later returns to this fragment.
	 */
	public boolean				mFirstResume	= true;
	public Object				mDataIn;

	public TabView				mTabView;

	public TabView getTabView()
	{
		return mTabView;
	}

	private void showStatus(String status)
	{
		if (DEBUG)
		{
			// Keeps the last dotted segment, so a subclass named AllMessageFragment logs
			// "AllMessageFragmentonCreate".
			String[] className = getClass().getName().split("\\.");
			Log.i(TAG, className[className.length - 1] + status);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Fragment checks after each callback that super ran, and throws SuperNotCalledException
		// when it did not.
		super.onActivityCreated(savedInstanceState);
		showStatus("onActivityCreated");
	}

	@Override
	public void onBack()
	{
		showStatus("onBack");
	}

	@Override
	public void onBackWithData(Object mData)
	{
		showStatus("onBackWithData");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showStatus("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		showStatus("onCreateView");
		// A subclass that does not override this has no view.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		showStatus("onDestroy");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		showStatus("onDestroyView");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		showStatus("onDetach");
	}

	@Override
	public void onEnter(Object data)
	{
		mDataIn = data;
		showStatus("onEnter");
	}

	@Override
	public void onLeave()
	{
		showStatus("onLeave");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		showStatus("onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume only clears the flag; each later resume calls onBack before logging.
		if (!mFirstResume) onBack();
		if (mFirstResume) mFirstResume = false;
		showStatus("onResume");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		showStatus("onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		showStatus("onStop");
		// onLeave runs after the framework's onStop and after the log line.
		onLeave();
	}

	public void setTabView(TabView tabView)
	{
		mTabView = tabView;
	}

	@Override
	public boolean processBackPressed()
	{
		// By default the back press is not consumed.
		return false;
	}

	@Override
	public BeadFragmentActivity getContext()
	{
		// Throws ClassCastException if the host activity is not a BeadFragmentActivity; when the
		// fragment is detached, the cast passes null through.
		return (BeadFragmentActivity) getActivity();
	}
}
