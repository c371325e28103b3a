package unnamed;

import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;
import com.telraria.smarthome.ui.view.SingleChoiceDialog2;

/**
 * "Turn on cloud storage" on the empty Cloud tab: lets the user pick a device; the pick comes back
 * to the fragment's onActivityResult (SELECT_DEVICE), which opens its cloud-storage settings.
 */
public class TurnOnClickListener implements View.OnClickListener {
    public final CloudStorageMessageFragment fragment;

    public TurnOnClickListener(CloudStorageMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int n = fragment.mDeviceListManager.getDeviceList().size();
        if (n == 0) {
            Toast.makeText(fragment.mContext, R.string.no_device, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] deviceNames = new String[n];
        for (int i = 0; i < n; i++) {
            deviceNames[i] = fragment.mDeviceListManager.getDeviceList().get(i).getDeviceName();
        }
        SingleChoiceDialog2 dialog = SingleChoiceDialog2.newInstance(R.string.select_device, deviceNames, null, 0);
        dialog.setTargetFragment(fragment, CloudStorageMessageFragment.SELECT_DEVICE);
        dialog.show(fragment.getFragmentManager(), "dialog_select_device");
    }
}
