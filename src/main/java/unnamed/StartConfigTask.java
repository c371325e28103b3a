/*
 * Wraps the activity's StartConfig call in a Runnable; the call runs on whichever thread runs this
 * task.
 */
package unnamed;

import com.telraria.smarthome.ui.activity.TestConfigActivity;

/**
 * 调用 {@link TestConfigActivity#StartConfig()} 的任务
 */
public class StartConfigTask implements Runnable {

  public final TestConfigActivity activity;

  public StartConfigTask(TestConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.StartConfig();
  }
}
