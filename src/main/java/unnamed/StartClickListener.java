package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.activity.TestConfigActivity;

/**
 * Factory test "start": locks the inputs, turns the button into "stop" and runs the SimpleConfig
 * loop on a new thread.
 */
public class StartClickListener implements View.OnClickListener {
    public final TestConfigActivity activity;

    public StartClickListener(TestConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bCancel = false;
        activity.pwdEv.setEnabled(false);
        activity.pgBar.setVisibility(View.VISIBLE);
        activity.mConfigConnectButton.setText(R.string.stop_config);
        activity.mConfigConnectButton.setOnClickListener(activity.cancel);
        new Thread(activity.simpleconfig).start();
    }
}
