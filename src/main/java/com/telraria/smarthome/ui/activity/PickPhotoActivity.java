/*
 * Hosts photo picking by putting an album fragment on the back stack when the activity is created,
 * inside the container view that getFragmentContainerId names. The action bar is set up when the
 * options menu is built, and the up arrow closes the activity.
 */
package com.telraria.smarthome.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.PhotoAlbumFragment;

public class PickPhotoActivity extends BeadFragmentActivity{

	public final String TAG = PickPhotoActivity.class.getSimpleName();

	public static final String DEVICE_FRAGMENT_KEY = "device_fragment";

	public static final int PHOTO_ALBUM_FRAGMENT = 0;
    public static final int PHOTO_ITEM_FRAGMENT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_photo);
		// Must come after setContentView, because the fragment goes into the container view that
		// this layout defines.
		pushFragmentToBackStack(PhotoAlbumFragment.class, null);
	}	
	
	@Override
	public int getFragmentContainerId() {
		return R.id.pick_photo;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		initActionBar();
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {	
		final ActionBar actionBar = getSupportActionBar();
		// The mask limits the change to the logo and up-arrow bits, so both are switched on and
		// every other display option keeps its current value.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);

		actionBar.setTitle(R.string.photo_pick);
		actionBar.setSubtitle(null);
	}

	@Override
	public void updateMessageCount() {
	}
}
