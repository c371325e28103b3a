/*
 * Handles a click on one row of a single-choice dialog's list; each instance is bound to that
 * row's position and radio button.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.SingleChoiceDialog2;

public class ChoiceItemClickListener2 implements View.OnClickListener {

    public final SingleChoiceDialog2.StringChoiceAdapter dialogAdapter;
    public final int position;
    public final RadioButton radioButton;

    public ChoiceItemClickListener2(SingleChoiceDialog2.StringChoiceAdapter dialogAdapter, int position, RadioButton radioButton) {

        this.dialogAdapter = dialogAdapter;
        this.position = position;
        this.radioButton = radioButton;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the view with id ll count. The item listener hears every such click, even
        // on the row already checked, but the checked index changes and the list redraws only when
        // this radio button was not yet checked.
        if (v.getId() == R.id.ll) {
            dialogAdapter.singleChoiceDialog.onItemClickListener.onItemClick(position);
            if (!radioButton.isChecked()) {
                dialogAdapter.singleChoiceDialog.checked = position;
                dialogAdapter.notifyDataSetChanged();
            }
        }
    }
}
