package unnamed;

/**
 * The server took the picture cloud-storage change: the picture switch flips; pictures off also
 * takes videos off (state 0).
 */
public class SwitchToggleTask implements Runnable {
    public final DeviceResultListener listener;

    public SwitchToggleTask(DeviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.dismissWait4aWhileDialog1();
        boolean pic = listener.fragment.switch_picCloudStorage.getSwitchState();
        listener.fragment.switch_picCloudStorage.setSwitchState(!pic);
        if (pic) {
            listener.fragment.switch_videoCloudStorage.setSwitchState(false);
        }
    }
}
