package unnamed;

/**
 * The all-messages tab's download: exports the selected messages' videos to MP4 off the main
 * thread (downloadSelectedMessage(1) answers with the "...1" broadcasts).
 */
public class DeviceReloadTask extends Thread {
    public final ReloadClickListener owner;

    public DeviceReloadTask(ReloadClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.mHMessageManager.downloadSelectedMessage(1);
    }
}
