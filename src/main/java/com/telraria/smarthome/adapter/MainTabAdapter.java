/*
 * Supplies the four pages of the main screen's view pager and the tab views that label them.
 * getItem builds a new fragment for each fixed position, while the FragmentStatePagerAdapter base
 * decides when to call it and saves or restores page state. instantiateItem and destroyItem keep
 * mFragments in step with the pages the base currently has attached, so other code can reach a
 * live page by its tab constant. Tab views come from the array handed in by the caller, indexed by
 * the same constants.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.telraria.smarthome.ui.fragment.AllMessageFragment;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;
import com.telraria.smarthome.ui.fragment.HomeFragment;
import com.telraria.smarthome.ui.fragment.SettingsFragment;
import com.telraria.smarthome.ui.view.TabPagerAdapter;
import com.telraria.smarthome.ui.view.TabView;

public class MainTabAdapter extends FragmentStatePagerAdapter implements TabPagerAdapter {
	public static final int TAB_HOME = 0;
	public static final int TAB_MESSAGE = 1;
	public static final int TAB_CLOUD_STORAGE = 2;
	public static final int TAB_SETTINGS = 3;
	public static final int NUM_TABS = 4;
	/**
	 * Keyed by tab position; getTabView reads it directly, so any position the caller did not fill
	 * yields null.
	 */
	public SparseArray<TabView> mTabViews;
	
	/**
	 * Holds only pages currently attached: entries are added in instantiateItem and dropped in
	 * destroyItem.
	 */
	public final SparseArray<Fragment> mFragments = new SparseArray<Fragment>(NUM_TABS);

	public MainTabAdapter(FragmentManager fm, Context cxt, SparseArray<TabView> tabViews) {
		super(fm);
		mTabViews = tabViews;
	}

	@Override
	public Fragment getItem(int i) {
		switch (i) {
			case TAB_HOME:
				return new HomeFragment() ;
			case TAB_MESSAGE:
				return new AllMessageFragment();
			case TAB_CLOUD_STORAGE:
				return new CloudStorageMessageFragment();
			case TAB_SETTINGS:
				return new SettingsFragment() ;
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return NUM_TABS;
	}
	
	@Override
	public TabView getTabView(int position) {
		return mTabViews.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		// The entry is removed first; the base then saves the page's state and removes the
		// fragment.
		mFragments.remove(position);
		super.destroyItem(container, position, o);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base returns a fragment it already holds for this position or one built through
		// getItem; either way it is recorded so mFragments matches the attached pages.
		final Object o = super.instantiateItem(container, position);
		if (o instanceof Fragment){
			mFragments.put(position, (Fragment)o);
		}
		return o;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		try {
			super.restoreState(state, loader);
		} catch (IllegalStateException e) {
			// failures while restoring the saved state are ignored
		}
	}
}
