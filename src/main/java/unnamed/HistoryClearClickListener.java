/*
 * On a dialog click, calls c() on the object that HistoryActivity.a returns for this activity,
 * then dismisses the dialog and finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.zxing.client.android.history.HistoryActivity;

public class HistoryClearClickListener implements DialogInterface.OnClickListener {
    public final HistoryActivity activity;

    public HistoryClearClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HistoryActivity.a(activity).c();
        // The dialog is dismissed before finish, while the activity still exists.
        dialogInterface.dismiss();
        activity.finish();
    }
}
