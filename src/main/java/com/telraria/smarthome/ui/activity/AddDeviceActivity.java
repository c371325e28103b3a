package com.telraria.smarthome.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.ConfigPrepareFragment;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;
import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

/**
 * Adds a device. EXTRA_FLOW picks the flow: FLOW_STEPS (default) the 3-step soft-AP flow from
 * ConfigStep1Fragment, FLOW_ONE_SCREEN ConfigPrepareFragment then ConfigConnectFragment,
 * FLOW_HAND_SOFT_AP the hand-mode ConfigSoftAPFragment (EXTRA_PASSWORD: the home Wi-Fi password).
 * The action_scan menu item opens the QR scan of a shared device. The result is OK when a
 * device was added.
 */
public class AddDeviceActivity extends BeadFragmentActivity {
    public static final String EXTRA_FLOW = "config_flow";
    public static final String EXTRA_PASSWORD = "config_password";
    public static final int FLOW_STEPS = 0;
    public static final int FLOW_ONE_SCREEN = 1;
    public static final int FLOW_HAND_SOFT_AP = 2;
    public static final int REQUEST_SCAN = 3;

    @Override
    public int getFragmentContainerId() {
        return R.id.add_device_container;
    }

    @Override
    public void updateMessageCount() {
        // no message count on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Intent intent = getIntent();
        switch (intent.getIntExtra(EXTRA_FLOW, FLOW_STEPS)) {
            case FLOW_ONE_SCREEN:
                pushFragmentToBackStack(ConfigPrepareFragment.class, null);
                break;
            case FLOW_HAND_SOFT_AP:
                pushFragmentToBackStack(ConfigSoftAPFragment.class, intent.getStringExtra(EXTRA_PASSWORD));
                break;
            default:
                pushFragmentToBackStack(ConfigStep1Fragment.class, null);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        BeadFragment current = getCurrentFragment();
        if (current instanceof ConfigSuccessFragment && ((ConfigSuccessFragment) current).currentDevice != null) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
