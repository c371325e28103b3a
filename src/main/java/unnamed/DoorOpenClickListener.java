/*
 * Shows the door-open settings dialog with fixed arguments on any button click; the button index
 * is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DoorOpenClickListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;

    public DoorOpenClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getDoorOpenSettingsDialog("9:0:18:0", false, (byte) 127).show();
    }
}
