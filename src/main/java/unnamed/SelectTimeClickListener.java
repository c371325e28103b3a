/*
 * Calls initTimeSelectDialog on the owning SelectTimeView for each click, whichever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.SelectTimeView;

public class SelectTimeClickListener implements View.OnClickListener {
    public final SelectTimeView selectTimeView;

    public SelectTimeClickListener(SelectTimeView selectTimeView) {
        this.selectTimeView = selectTimeView;
    }

    @Override
    public void onClick(View view) {
        selectTimeView.initTimeSelectDialog();
    }
}
