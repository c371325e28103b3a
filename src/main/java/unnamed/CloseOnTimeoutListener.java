/*
 * Closes the owning task's closeable when the app monitor reports a timeout.
 */
package unnamed;

import com.telraria.smarthome.app.AppMonitor;

/**
 * 监听超时时关闭任务
 */
public class CloseOnTimeoutListener implements AppMonitor.OnTimeOutListener {

  public final MonitoredTask owner;

  public CloseOnTimeoutListener(MonitoredTask owner) {
     this.owner = owner;
  }

  @Override
  public void onTimeOut() {
     // The owner's closeable is read when the timeout fires, not when the listener is built.
     owner.closeable.close();
  }
}
