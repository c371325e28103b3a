package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.telraria.smarthome.ui.view.SingleChoiceDialog2;

/**
 * OK on a SingleChoiceDialog2: the checked index goes to the target fragment as the "CHECKED"
 * extra of a RESULT_OK result, carried on the hosting activity's intent.
 */
public class ConfirmDialog2ClickListener implements DialogInterface.OnClickListener {
    public final SingleChoiceDialog2 dialog;

    public ConfirmDialog2ClickListener(SingleChoiceDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent data = dialog.getActivity().getIntent();
        data.putExtra("CHECKED", dialog.checked);
        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
