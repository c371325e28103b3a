package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

/**
 * The log view's refresh button: empties the view and reads the log again from its end.
 */
public class RefreshButtonClickListener implements View.OnClickListener {
    public final LogInfoFragment fragment;

    public RefreshButtonClickListener(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.tv.setText("");
        fragment.nextend = -1;
        fragment.isScroll2Bottom = true;
        fragment.refresh();
    }
}
