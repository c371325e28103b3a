package com.telraria.smarthome.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

/**
 * A device's settings screen. The intent carries the device ("device_fragment_device", a
 * Deviceinfo) and what opened it ("device_fragment"): 4 (the cloud tab's "turn on cloud storage")
 * opens with the cloud-storage section expanded. Activity results (the payment result, request
 * 128) go on to the fragment on top.
 */
public class DeviceActivity extends BeadFragmentActivity {
    public static final String EXTRA_FRAGMENT = "device_fragment";
    public static final String EXTRA_DEVICE = "device_fragment_device";
    public static final int FRAGMENT_CLOUD_STORAGE = 4;

    @Override
    public int getFragmentContainerId() {
        return R.id.device_fragment_container;
    }

    @Override
    public void updateMessageCount() {
        // no message count on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        Intent intent = getIntent();
        int which = intent.getIntExtra(EXTRA_FRAGMENT, 0);
        Deviceinfo device = intent.getParcelableExtra(EXTRA_DEVICE);
        if (which == FRAGMENT_CLOUD_STORAGE) {
            AppContext.isCloudStorageExpanded = true;
        }
        pushFragmentToBackStack(DeviceFragment.class, device);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BeadFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
