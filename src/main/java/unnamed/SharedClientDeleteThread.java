package unnamed;

import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * Client status 3: the master phone removed this shared client, so the device and its messages
 * are removed here.
 */
public class SharedClientDeleteThread extends Thread {

    public final HomeFragment fragment;
    public final Deviceinfo device;

    public SharedClientDeleteThread(HomeFragment fragment, Deviceinfo device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void run() {
        super.run();
        // As AppContext.removeDeviceAndMessages: the messages first (here, off the UI thread), then
        // the device on the UI thread, which reads the device list (Home list, its first-view sweep).
        MessageListManager.getInstance().deleteDeviceMessages(device);
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                fragment.appContext.removeDevice(fragment.mContext, device);
                fragment.checkNoDeviceUpdate();
            }
        });
    }
}
