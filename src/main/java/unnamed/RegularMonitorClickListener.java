/*
 * Handles the positive button of a RegularMonitorTimeSelectDialog. It reads the selected days plus
 * the time and on/off state of each of the eight monitor rows, then passes them to the given
 * listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.RegularMonitorTimeSelectDialog;

public class RegularMonitorClickListener implements DialogInterface.OnClickListener {

    public final RegularMonitorTimeSelectDialog dialog;

    public final RegularMonitorTimeSelectDialog.OnPositiveButtonClickListener listener;

    public RegularMonitorClickListener(RegularMonitorTimeSelectDialog dialog, RegularMonitorTimeSelectDialog.OnPositiveButtonClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        byte days = this.dialog.daysSelectView.getDays();
        // A days value of 0 means no day is selected: a toast is shown and the listener is not
        // called.
        if (days == 0) {
            Toast.makeText(this.dialog.mContext, R.string.no_select_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires the dialog to hold at least eight monitors. Index j of both arrays describes
        // the same row.
        String[] times = new String[8];
        boolean[] monitors = new boolean[8];
        int j = 0;
        while (j < 8) {
            times[j] = this.dialog.monitors[j].getTimeSelected();
            monitors[j] = this.dialog.monitors[j].isChecked();
            j++;
        }
        listener.onPositiveButtonClick(times, monitors, days);
    }
}
