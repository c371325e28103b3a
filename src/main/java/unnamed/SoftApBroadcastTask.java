/*
 * Sends the fragment's server configuration to the device as repeated UDP datagrams on port 8864.
 * It makes up to 25 attempts 250 ms apart, about six seconds in all, and stops early when the
 * soft-AP flow is exited, a UDP reply has arrived or the config is cancelled. The fragment's
 * socket is shared: a closed one is replaced by a new socket bound to port 8864, and a null one
 * means that round sends nothing.
 */
package unnamed;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class SoftApBroadcastTask
  implements Runnable
{
	public final ConfigSoftAPFragment fragment;
	
	public SoftApBroadcastTask(ConfigSoftAPFragment fragment)
	  {
	    this.fragment = fragment;
	  }
	  
	  @Override
	  public void run()
	  {
	    byte[] info = fragment.getServerConfig();
	    // With no config, the task ends before touching the socket.
	    if (info == null) {
	      return;
	    }
	    Log.d("ConfigSoftAPFragment", "start send server info to device: " + new String(info));
	    
	    DatagramPacket dp = new DatagramPacket(info, info.length, fragment.deviceAddress, 8864);
	    
	    int i = 0;
	    while (i < 25) {
	      // These flags are read at the start of every round, so another thread setting one stops
	      // sending within about one 250 ms wait.
	      if ((ConfigSoftAPFragment.exitSoftAP) || (fragment.hasReceivedUDP)) {
	        Log.d("ConfigSoftAPFragment", "cancel send udp data");
	        return;
	      }
	      if (fragment.bCancelConfig) {
	        Log.d("ConfigSoftAPFragment", "cancel send udp data thread");
	        return;
	      }
	      try
	      {
	        if (fragment.socket != null)
	        {
	          Log.i("ConfigSoftAPFragment", "[CFG]socket closed = " + fragment.socket.isClosed());
	          if (fragment.socket.isClosed())
	          {
	        	  fragment.socket = null;
	        	  fragment.socket = new DatagramSocket(8864);
	          }
	          fragment.socket.send(dp);
	          Log.d("ConfigSoftAPFragment", "send UDP data");
	        }
	        else
	        {
	          Log.d("ConfigSoftAPFragment", "[CFG]socket is null");
	        }
	      }
	      catch (IOException e)
	      {
	        // A failed send is only logged, and the loop goes on to the next round.
	        e.printStackTrace();
	        Log.d("ConfigSoftAPFragment", "send, " + e.toString());
	      }
	      try
	      {
	        Thread.sleep(250L);
	      }
	      catch (InterruptedException e)
	      {
	        // An interrupt is only printed; the loop keeps counting and does not end early.
	        e.printStackTrace();
	      }
	      i++;
	    }
	  }
}
