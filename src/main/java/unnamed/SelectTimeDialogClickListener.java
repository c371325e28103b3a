/*
 * Dialog button handler for the time-selection view that unticks the view's checkbox when the
 * chosen monitoring time is not valid, and leaves it alone otherwise.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.view.SelectTimeView;

public class SelectTimeDialogClickListener implements DialogInterface.OnClickListener{
    public final SelectTimeView view;

    public SelectTimeDialogClickListener(
        SelectTimeView view
    ){
        this.view = view;
    }

    @Override
    public void onClick(
        DialogInterface dialog,
        int which
    ){
        // The which argument is ignored, so every button applies the same check.
        if (
            !this.view.isMonitorTimeValid()
            && this.view.mCheckBox.isChecked())
        {
            this.view.mCheckBox.setChecked(false);
        }
    }
}
