package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.ExpandableButton;

/**
 * Click on an ExpandableButton's title row: the button's own click listener runs first (it may
 * call isUpdateExpandedUI(false) to keep the button as it is), then the button expands or folds.
 */
public class ExpandableTitleClickListener implements View.OnClickListener {
    public final ExpandableButton button;

    public ExpandableTitleClickListener(ExpandableButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (button.onTitleClickListener != null) {
            button.onTitleClickListener.onClick(button);
        }
        if (button.expandable) {
            button.updateUiWhenClick();
        }
    }
}
