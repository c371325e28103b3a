package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** The user confirmed the VGA note: the chosen video mode is applied. */
public class VideoModeChoiceListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;
    public final int pos;

    public VideoModeChoiceListener(DeviceFragment fragment, int pos) {
        this.fragment = fragment;
        this.pos = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deviceSettings.settingVideoMode(pos);
    }
}
