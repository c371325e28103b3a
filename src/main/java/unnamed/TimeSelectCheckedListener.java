/*
 * Shows or hides the dialog's time-segment view and its time-select label together. Checked sets
 * both to GONE, so they also give up their layout space; unchecked makes both visible again.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.telraria.smarthome.ui.view.TimeSelectSettingDialog;

public class TimeSelectCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeSelectSettingDialog dialog;

    public TimeSelectCheckedListener(TimeSelectSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dialog.timeSegmentView.setVisibility(View.GONE);
            dialog.tvTimeSelect.setVisibility(View.GONE);
        } else {
            dialog.timeSegmentView.setVisibility(View.VISIBLE);
            dialog.tvTimeSelect.setVisibility(View.VISIBLE);
        }
    }
}
