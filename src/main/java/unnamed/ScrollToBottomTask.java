package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** Scrolls the device screen to its end (the expanded cloud-storage section). */
public class ScrollToBottomTask implements Runnable {
    public final DeviceFragment fragment;

    public ScrollToBottomTask(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
