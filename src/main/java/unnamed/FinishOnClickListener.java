/*
 * Dialog button handler that calls finish() on whatever ConfigConnectFragment.getContext()
 * returns, ignoring which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

public class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {
    public final ConfigConnectFragment configConnectFragment;

    public FinishOnClickListener(ConfigConnectFragment configConnectFragment) {
        this.configConnectFragment = configConnectFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        configConnectFragment.getContext().finish();
    }
}
