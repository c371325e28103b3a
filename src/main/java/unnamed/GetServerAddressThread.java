package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

/**
 * Asks the manage server for the work server of the device just configured (Step3's handler).
 */
public class GetServerAddressThread extends Thread {
    public final ConfigStep3Fragment.ConfigMessageHandler holder;

    public GetServerAddressThread(ConfigStep3Fragment.ConfigMessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        super.run();
        holder.fragment.getServerAddress(holder.fragment.currentDeviceID, holder.fragment.clientId);
    }
}
