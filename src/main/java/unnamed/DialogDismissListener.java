/*
 * Click listener that dismisses the AlertDialog it was built with, whichever view was clicked.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(DeviceFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
