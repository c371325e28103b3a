package unnamed;

import com.telraria.smarthome.ui.activity.TestConfigActivity;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

import android.os.Handler;

/**
 * After a stop: waits until the configuration loops have seen the cancel flag, then sends
 * SET_BUTTON_CLICKABLE to the owner's handler so the start button comes back.
 */
public class StopConfigThread extends Thread {
    public final Handler handler;
    public final int what;

    public StopConfigThread(TestConfigActivity activity) {
        this(activity.handler, TestConfigActivity.SET_BUTTON_CLICKABLE);
    }

    public StopConfigThread(ConfigSoftAPFragment fragment) {
        this(fragment.handler, ConfigSoftAPFragment.SET_BUTTON_CLICKABLE);
    }

    public StopConfigThread(ConfigStep3Fragment fragment) {
        this(fragment.handler, ConfigStep3Fragment.SET_BUTTON_CLICKABLE);
    }

    StopConfigThread(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(what);
    }
}
