/*
 * All stop behaviour lives in the fragment's stopConfig, and the clicked view is ignored, so
 * changes to stopping belong in the fragment rather than here.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * Forwards clicks to ConfigConnectFragment's stopConfig.
 */
public class StopConfigClickListener implements View.OnClickListener {
    public final ConfigConnectFragment fragment;

    public StopConfigClickListener(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.stopConfig();
    }
}
