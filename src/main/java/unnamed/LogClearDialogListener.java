/*
 * Dialog click handler that clears the log fragment's text view and then refreshes the fragment.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

public class LogClearDialogListener implements DialogInterface.OnClickListener {
    public final LogInfoFragment fragment;

    public LogClearDialogListener(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Restores isPrint from the saved isPrintTemp value before the view is emptied and
        // refreshed.
        fragment.isPrint = fragment.isPrintTemp;
        fragment.tv.setText("");
        fragment.refresh();
    }
}
