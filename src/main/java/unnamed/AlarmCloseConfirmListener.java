package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

/**
 * OK on "close the alarm?": stores the alarm-close flag; the row shows "off" for a set flag.
 */
public class AlarmCloseConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public AlarmCloseConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.getAppConfig(fragment.mContext).setAlarmClose(true);
        fragment.alarmClose.setContentText(R.string.off2);
    }
}
