/*
 * Hosts the add-device flow on BeadFragmentActivity's fragment stack and tells its caller whether
 * a device was added. The flow starts at the first configuration step, and the menu can switch to
 * another flow or to scanning. Two paths end with RESULT_OK: a scan that CaptureActivity reports
 * as OK, and leaving while ConfigSuccessFragment holds a device.
 */
package com.telraria.smarthome.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.BeadFragment;
import com.telraria.smarthome.ui.fragment.ConfigPrepareFragment;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;
import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

/**
 * Adds a device. It opens the 3-step soft-AP flow (ConfigStep1Fragment); its menu picks the
 * one-screen flow (ConfigPrepareFragment then ConfigConnectFragment), hand mode
 * (ConfigSoftAPFragment, given the home Wi-Fi password typed on the current screen) or the QR
 * scan of a shared device. The result is OK when a device was added.
 */
public class AddDeviceActivity extends BeadFragmentActivity {
    /**
     * Request code matched in onActivityResult to recognise the result of CaptureActivity.
     */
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
        // The layout is set first so that the fragment container exists when the first fragment is
        // added.
        pushFragmentToBackStack(ConfigStep1Fragment.class, null);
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
        if (item.getItemId() == R.id.action_one_screen) {
            // ChangeFragment keeps the current fragment under the new one, so back returns to the
            // screen that was left.
            ChangeFragment(ConfigPrepareFragment.class, null);
            return true;
        }
        if (item.getItemId() == R.id.action_hand_mode) {
            View screen = getCurrentFragment().getView();
            // If the current screen has no view or no input_wifi_code field, null goes to
            // ConfigSoftAPFragment. Otherwise the typed text goes, which may be empty.
            TextView password = screen == null ? null : (TextView) screen.findViewById(R.id.input_wifi_code);
            ChangeFragment(ConfigSoftAPFragment.class, password == null ? null : password.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan closes this screen; a cancelled scan leaves the user on the
        // current step.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        BeadFragment current = getCurrentFragment();
        // Setting the result inside finish covers every way of leaving the success screen, and it
        // must come before super.finish to reach the caller.
        if (current instanceof ConfigSuccessFragment && ((ConfigSuccessFragment) current).currentDevice != null) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
