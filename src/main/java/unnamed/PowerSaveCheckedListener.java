/*
 * Reacts to the power-save switch: turning it on re-adds the time segment view's listener, while
 * turning it off shows a confirmation alert. That alert's Cancel and OK buttons are handled by
 * PowerSaveCancelListener and TimeSegmentRemoveListener, both given this listener.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.MonitorTimeSelectSettingDialog;

public class PowerSaveCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MonitorTimeSelectSettingDialog dialog;

    public PowerSaveCheckedListener(MonitorTimeSelectSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(isChecked) {
            dialog.timeSegmentView.addListener();
        } else {
            // The alert is built on the settings dialog's own context so it appears over that
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.mContext);
            builder.setTitle(R.string.power_save_note)
                    .setMessage(R.string.power_save_detail)
                    .setNegativeButton(R.string.cancel, new PowerSaveCancelListener(this))
                    .setPositiveButton(R.string.ok, new TimeSegmentRemoveListener(this))
                    .show();

        }
    }
}
