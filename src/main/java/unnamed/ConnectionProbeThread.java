/*
 * Opens a connection to the URL held by the given SpeedUpdateTask's service, with 3000 ms connect
 * and read timeouts, then opens and immediately closes its input stream; any error is only
 * printed.
 */
package unnamed;

import java.net.URLConnection;

/**
 * 线程连接
 */
 public class ConnectionProbeThread extends Thread{
     public ConnectionProbeThread(SpeedUpdateTask speedUpdateTask) {
         this.o = speedUpdateTask;
     }
     public final SpeedUpdateTask o;

     @Override
     public void run() {
         super.run();
         try {
             URLConnection connection = o.service.url.openConnection();
             connection.setConnectTimeout(3000);
             connection.setReadTimeout(3000);
             connection.getInputStream().close();
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
 }
