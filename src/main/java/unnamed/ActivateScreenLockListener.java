package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

/**
 * OK on the "screen-off waiting needs device admin" note: asks the system to make MyAdmin_LockScreen
 * an active device admin; the answer returns as ACTIVATE_SCREEN_LOCK.
 */
public class ActivateScreenLockListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public ActivateScreenLockListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, fragment.componentName_lockScreen);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                fragment.getString(R.string.note_activate_change_screen_unlock_password));
        fragment.startActivityForResult(intent, SettingsFragment.ACTIVATE_SCREEN_LOCK);
    }
}
