package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** Sends the stored firmware update to the device (command 3) and locks the entry while it runs. */
public class UpdateFirmwareConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;

    public UpdateFirmwareConfirmListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deviceSettings.updateDeviceFirmware();
        fragment.onFirmwareUpdating(0, null);
    }
}
