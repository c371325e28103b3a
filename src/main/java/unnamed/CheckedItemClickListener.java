package unnamed;

import android.view.View;
import android.widget.RadioButton;

import com.telraria.smarthome.ui.view.SingleChoiceDialog;

/**
 * A tap on a SingleChoiceDialog row: the dialog's item listener hears every tap, and a row whose
 * radio button is not yet checked becomes the checked one.
 */
public class CheckedItemClickListener implements View.OnClickListener {

    public final SingleChoiceDialog.IntChoiceAdapter dialogAdapter;
    public final int position;
    public final RadioButton radioButton;

    public CheckedItemClickListener(SingleChoiceDialog.IntChoiceAdapter dialogAdapter, int position, RadioButton radioButton) {
        this.dialogAdapter = dialogAdapter;
        this.position = position;
        this.radioButton = radioButton;
    }

    @Override
    public void onClick(View v) {
        dialogAdapter.singleChoiceDialog.onItemClickListener.onItemClick(position);
        if (!radioButton.isChecked()) {
            dialogAdapter.singleChoiceDialog.checked = position;
            dialogAdapter.notifyDataSetChanged();
        }
    }
}
