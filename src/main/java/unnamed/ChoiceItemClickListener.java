/*
 * Selects a ChoiceItemTextView on click and reports its root view's ID to the checked listener, if
 * one is set.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.ChoiceItemTextView;

public class ChoiceItemClickListener implements View.OnClickListener{
    public final ChoiceItemTextView view;

    public ChoiceItemClickListener(ChoiceItemTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clickedView) {
        // Clicks on an already selected item are ignored, so it never reports twice.
        if(view.selected){
            return;
        }

        view.selected = true;
        view.updateView(view.selected);
        if(view.onCheckedListener!=null){
            view.onCheckedListener.OnChecked(view.rootView.getId());
        }
    }
}
