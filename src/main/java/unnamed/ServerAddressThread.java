/*
 * Background thread that asks the ConfigConnectFragment reached through the handler to fetch the
 * server address for its device id and client id.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

public class ServerAddressThread extends Thread {

    public final ConfigConnectFragment.MessageHandler holder;

    public ServerAddressThread(ConfigConnectFragment.MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        super.run();
        // Both ids are read from the fragment when the thread runs, not when it is constructed.
        holder.fragment.getServerAddress(holder.fragment.currentDeviceID, holder.fragment.clientId);
    }
}
