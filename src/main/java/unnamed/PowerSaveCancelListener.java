package unnamed;

import android.content.DialogInterface;

/**
 * "Cancel" on the question whether to leave the all-day power save: the box is checked again, so
 * the setting stays as it was.
 */
public class PowerSaveCancelListener implements DialogInterface.OnClickListener {
    public final PowerSaveCheckedListener owner;

    public PowerSaveCancelListener(PowerSaveCheckedListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialog.isAllDay.setChecked(true);
    }
}
