package unnamed;

import android.content.DialogInterface;

/**
 * Removes the listener of the time segment view in the owner's dialog when any dialog button is
 * clicked.
 */
public class TimeSegmentRemoveListener implements DialogInterface.OnClickListener {
    public final PowerSaveCheckedListener owner;

    public TimeSegmentRemoveListener(PowerSaveCheckedListener powerSaveCheckedListener) {
        this.owner = powerSaveCheckedListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.dialog.timeSegmentView.removeListener();
    }
}
