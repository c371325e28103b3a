package unnamed;

import android.widget.CompoundButton;

import com.telraria.smarthome.ui.view.SelectTimeView;

/** The check box of a SelectTimeView row: its new state goes to the row's listener. */
public class MonitorCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SelectTimeView view;

    public MonitorCheckedChangeListener(SelectTimeView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (view.onTimeSelectedListener != null) {
            view.onTimeSelectedListener.onCheckedChanged(isChecked);
        }
    }
}
