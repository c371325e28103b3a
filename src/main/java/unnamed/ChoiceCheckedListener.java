package unnamed;

import com.telraria.smarthome.ui.view.ChoiceItemTextView;
import com.telraria.smarthome.ui.view.SingleChoiceLayout;

/**
 * Keeps one item of a SingleChoiceLayout checked: a newly checked item unchecks the one before
 * and is reported to the layout's OnCheckedChangeListener; an item that loses its check clears
 * the layout's checked id without a report.
 */
public class ChoiceCheckedListener implements ChoiceItemTextView.OnCheckedListener {
    public final SingleChoiceLayout layout;

    public ChoiceCheckedListener(SingleChoiceLayout layout) {
        this.layout = layout;
    }

    @Override
    public void OnChecked(int id) {
        if (layout.checkedId == id) {
            return;
        }
        ChoiceItemTextView previous = layout.getCheckedView();
        if (previous != null) {
            previous.setSelected(false);
        }
        layout.checkedId = id;
        if (layout.onCheckedChangeListener != null) {
            layout.onCheckedChangeListener.onCheckedChanged(layout, id);
        }
    }

    @Override
    public void OnCancelChecked(int id) {
        if (layout.checkedId == id) {
            layout.checkedId = -1;
        }
    }
}
