/*
 * Dialog button handler that moves the first configuration step fragment to its next step,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.ConfigStep1Fragment;

public class ConfigNextStepListener implements DialogInterface.OnClickListener {
    public final ConfigStep1Fragment fragment;

    public ConfigNextStepListener(ConfigStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.goToNextStep();
    }
}
