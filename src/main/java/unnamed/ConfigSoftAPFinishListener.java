/*
 * Closes the context returned by the fragment's getContext() by calling finish() on it, whichever
 * dialog button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class ConfigSoftAPFinishListener implements DialogInterface.OnClickListener {
    public final ConfigSoftAPFragment fragment;

    public ConfigSoftAPFinishListener(ConfigSoftAPFragment configSoftAPFragment) {
        this.fragment = configSoftAPFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button ends the screen the same way.
        this.fragment.getContext().finish();
    }
}
