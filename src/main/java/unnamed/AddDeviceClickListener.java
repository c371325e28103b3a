package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.ui.activity.AddDeviceActivity;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * "Add device" in the empty Home list: opens AddDeviceActivity like the menu's action_add
 * (request code 1).
 */
public class AddDeviceClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public AddDeviceClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent addDeviceIntent = new Intent(fragment.getContext(), AddDeviceActivity.class);
        addDeviceIntent.setPackage("com.telraria.smarthome");
        fragment.startActivityForResult(addDeviceIntent, 1);
    }
}
