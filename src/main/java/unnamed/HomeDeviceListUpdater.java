/*
 * Shows or hides the home screen's device help panels depending on whether the device list manager
 * holds any devices.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.fragment.HomeFragment;

import java.util.List;

public class HomeDeviceListUpdater implements Runnable {
    public final HomeFragment hf;

    public HomeDeviceListUpdater(HomeFragment homeFragment) {
        this.hf = homeFragment;
    }

    @Override
    public void run() {
        List<Deviceinfo> alist = hf.mDeviceListManager.getDeviceList();
        // A null list counts as empty; this branch also shows the pager and hides the share row.
        if ((alist == null) || (alist.size() == 0)) {
            hf.ll_no_device.setVisibility(View.VISIBLE);
            hf.ll_no_device_help.setVisibility(View.VISIBLE);
            hf.ll_device_help.setVisibility(View.GONE);
            hf.ll_viewerpager.setVisibility(View.VISIBLE);
            hf.ll_share.setVisibility(View.GONE);
        } else {
            // With devices present, the pager and share row keep whatever visibility they already
            // had.
            hf.ll_no_device.setVisibility(View.GONE);
            hf.ll_no_device_help.setVisibility(View.GONE);
            hf.ll_device_help.setVisibility(View.VISIBLE);
        }
    }
}
