/*
 * Handles pull-to-refresh on DoorViewMessageActivity's message list. A refresh first leaves
 * selection mode if the activity is in it, then either starts MessageRefreshTask or ends the
 * refresh at once. checkCanDoRefresh defers to BitStreamHelper.canRefresh for the list view.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.activity.DoorViewMessageActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class DoorViewPtrHandler
  implements PtrHandler
{
	  public final DoorViewMessageActivity activity;
	  
	  public DoorViewPtrHandler(DoorViewMessageActivity activity)
	  {
	    this.activity = activity;
	  }
	  
	  @Override
	  public void onRefreshBegin(PtrFrameLayout frame)
	  {
	    // Selections are cleared and setStateInit called only when mInitState is false; in the
	    // initial state nothing is reset.
	    if (!activity.mInitState)
	    {
	    	activity.mDoorViewMessageListManager.clearAllMessageSelectedState();
	    	activity.setStateInit();
	    }
	    // When more messages exist they load asynchronously. Otherwise a toast shows and
	    // refreshComplete() is called on the frame right away.
	    if (activity.mDoorViewMessageListManager.isHasMoreMessage()) {
	    	activity.new MessageRefreshTask().execute(new Void[0]);
	      
	    }
	    else
	    {
	      Toast.makeText(activity.mContext, R.string.nothing_updated, Toast.LENGTH_SHORT).show();
	      
	      activity.mPtrFrameLayout.refreshComplete();
	      // The adapter is notified even though nothing was fetched, so the current rows are
	      // redrawn.
	      activity.doorViewMessageAdapter.notifyDataSetChanged();
	    }
	  }
	  
	  @Override
	  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
	  {
	    return BitStreamHelper.canRefresh(activity.mMessageListView);
	  }
}
