/*
 * On a dialog click, puts the dialog's checked value under "CHECKED" and passes it to the target
 * fragment's onActivityResult with RESULT_OK and the target request code. The clicked index i is
 * not used.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.telraria.smarthome.ui.view.SingleChoiceDialog;

public class SingleChoiceClickListener implements DialogInterface.OnClickListener {
    public final SingleChoiceDialog dialog;

    public SingleChoiceClickListener(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // getIntent returns the activity's own Intent, so the extra stays on that intent after the
        // callback.
        Intent data = dialog.getActivity().getIntent();
        data.putExtra("CHECKED", dialog.checked);

        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
