package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

/**
 * A long press on the log text opens the level filter.
 */
public class LogLongClickListener implements View.OnLongClickListener {
    public final LogInfoFragment fragment;

    public LogLongClickListener(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.builder.show();
        return true;
    }
}
