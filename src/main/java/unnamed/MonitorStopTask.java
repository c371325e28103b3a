/*
 * Marks the AppMonitor as stopped, then posts message 129 to its handler.
 */
package unnamed;

import com.telraria.smarthome.app.AppMonitor;

public class MonitorStopTask implements Runnable {

public final AppMonitor monitor;

public MonitorStopTask(AppMonitor appmonitor){
super();
monitor = appmonitor;
}

@Override
public void run(){
monitor.isStoped = true;
monitor.handler.sendEmptyMessage(129);
}
}
