/*
 * The factory test's stop button: it stops the SimpleConfig loop, re-enables the password field
 * and turns the button back into the start button by restoring its label and the activity's start
 * listener.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.activity.TestConfigActivity;

/**
 * Factory test "stop": stops the SimpleConfig loop and gives the inputs back.
 */
public class CancelClickListener implements View.OnClickListener {
    public final TestConfigActivity activity;

    public CancelClickListener(TestConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopConfig();
        activity.pwdEv.setEnabled(true);
        activity.mConfigConnectButton.setText(R.string.start_config);
        activity.mConfigConnectButton.setOnClickListener(activity.start);
    }
}
