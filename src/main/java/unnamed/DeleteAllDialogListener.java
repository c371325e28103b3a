/*
 * Confirms a delete-all dialog for AllMessageFragment: it deletes the selected messages, switches
 * the menu from selection items back to the details action, and resets the action bar subtitle to
 * the all-devices label.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.AllMessageFragment;

public class DeleteAllDialogListener implements DialogInterface.OnClickListener
{
	public final AllMessageFragment fragment;
	
	public DeleteAllDialogListener(AllMessageFragment fragment)
	  {
	    this.fragment = fragment;
	  }
	  
	  @Override
	  public void onClick(DialogInterface dialog, int which)
	  {
	    // Deletion runs whichever button was pressed, since which is not checked.
	    fragment.mHMessageManager.deleteAllSelectedMessages();
	    
	    fragment.menu_checkall.setVisible(false);
	    fragment.menu_delete.setVisible(false);
	    fragment.menu_download.setVisible(false);
	    fragment.action_details.setVisible(true);
	    fragment.mInitState = true;
	    
	    fragment.bar.setSubtitle("[" + fragment.getContext().getString(R.string.all_devices) + "]");
	  }

}
