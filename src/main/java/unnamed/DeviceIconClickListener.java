package unnamed;

import android.view.View;

import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.db.bean.Deviceinfo;

/**
 * A tap on a device's icon opens the same device page as a tap on its row.
 */
public class DeviceIconClickListener implements View.OnClickListener {

    public final DeviceAdapter adapter;
    public final Deviceinfo device;

    public DeviceIconClickListener(DeviceAdapter adapter, Deviceinfo device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        new DeviceBackgroundClickListener(adapter, device, device.getDeviceType()).onClick(v);
    }
}
