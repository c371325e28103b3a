/*
 * Times a check of whether the default management server's time tick is active and stores the
 * result and start and end times on the fragment. Only after that does it send what 3 to the
 * fragment's handler, so the fields are set when the message is handled.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

public class TimerServerCheckTask
  implements Runnable
{
	public final HomeNetworkCheckFragment fragment;
	
	  public TimerServerCheckTask(HomeNetworkCheckFragment fragment)
	  {
	    this.fragment = fragment;
	  }
	  
	  @Override
	  public void run()
	  {
	    fragment.startTime = System.currentTimeMillis();
	    
	    fragment.isTimerServerActive = AppContext.isManageServerTimeTickActive(AppConfig.config_defaultManageServerURI);
	    
	    fragment.endTime = System.currentTimeMillis();
	    
	    fragment.handler.sendEmptyMessage(3);
	  }

}
