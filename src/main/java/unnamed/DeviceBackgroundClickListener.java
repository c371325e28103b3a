/*
 * Handles a tap on a device-list row by checking the row's device type. For the four bell and
 * peephole types it starts DeviceActivity with the device attached as an extra, using the
 * adapter's context to start it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.activity.DeviceActivity;

/**
 * A tap on a Home list row: bells and peepholes open their device page (DeviceActivity, fragment
 * 0, the device in "device_fragment_device"); other types ignore the tap.
 */
public class DeviceBackgroundClickListener implements View.OnClickListener {

    public final DeviceAdapter adapter;
    public final Deviceinfo device;
    public final EnumDeviceType deviceType;

    public DeviceBackgroundClickListener(DeviceAdapter adapter, Deviceinfo device, EnumDeviceType deviceType) {
        this.adapter = adapter;
        this.device = device;
        this.deviceType = deviceType;
    }

    @Override
    public void onClick(View v) {
        // Only these four types have a device page; a tap on a row of any other type does nothing.
        if (deviceType == EnumDeviceType.PEEP_HOLE || deviceType == EnumDeviceType.DOOR_BELL
                || deviceType == EnumDeviceType.CRYSTAL_BELL || deviceType == EnumDeviceType.CHARM_BELL) {
            Intent intent = new Intent(adapter.mContext, DeviceActivity.class);
            // Restricts the intent to the app's own package.
            intent.setPackage("com.telraria.smarthome");
            intent.putExtra("device_fragment", 0);
            // putExtra needs the Deviceinfo to be Parcelable or Serializable for it to travel in
            // the intent.
            intent.putExtra("device_fragment_device", device);
            adapter.mContext.startActivity(intent);
        }
    }
}
