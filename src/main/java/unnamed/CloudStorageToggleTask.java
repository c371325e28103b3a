/*
 * Closes the fragment's wait dialog and toggles the video cloud-storage switch: on turns it off,
 * while off turns both the picture and video switches on.
 */
package unnamed;

public class CloudStorageToggleTask implements Runnable {

  public final DeviceResultListener2 listener;

  public CloudStorageToggleTask(DeviceResultListener2 listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.fragment.dismissWait4aWhileDialog1();
    if (this.listener.fragment.switch_videoCloudStorage.getSwitchState()) {
      this.listener.fragment.switch_videoCloudStorage.setSwitchState(false);
    } else {
      // Turning video on forces the picture switch on as well.
      this.listener.fragment.switch_picCloudStorage.setSwitchState(true);
      this.listener.fragment.switch_videoCloudStorage.setSwitchState(true);
    }
  }
}
