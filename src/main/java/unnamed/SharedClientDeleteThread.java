package unnamed;

import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * Client status 3: the master phone removed this shared client, so the device and its messages
 * are removed here, as OtherPhoneConfigThread does.
 */
public class SharedClientDeleteThread extends OtherPhoneConfigThread {

    public SharedClientDeleteThread(HomeFragment fragment, Deviceinfo device) {
        super(fragment, device);
    }
}
