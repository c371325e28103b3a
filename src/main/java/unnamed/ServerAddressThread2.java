/*
 * Calls the ConfigSoftAPFragment's getServerAddress on a separate thread. The fragment is reached
 * through the given handler, and its currentDeviceID and clientId are read when run starts.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class ServerAddressThread2 extends Thread{
    public ServerAddressThread2(ConfigSoftAPFragment.ConfigSoftAPHandler configSoftAPFragment) {
        this.o = configSoftAPFragment;
    }

    public final ConfigSoftAPFragment.ConfigSoftAPHandler o;
    @Override
    public void run() {
        super.run();
        o.fragment.getServerAddress( o.fragment.currentDeviceID,  o.fragment.clientId);
    }
}
