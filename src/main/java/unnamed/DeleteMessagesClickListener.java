/*
 * On a dialog click, deletes all selected messages through the fragment's manager and returns the
 * fragment's menu items, mInitState flag, list and subtitle to the non-selection state.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.MessageFragment;

public class DeleteMessagesClickListener implements android.content.DialogInterface.OnClickListener {
	
	public final MessageFragment fragment;

	public DeleteMessagesClickListener(MessageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is not inspected, so this runs for whichever dialog button the
		// listener is attached to.
		this.fragment.mHMessageManager.deleteAllSelectedMessages();
		
		this.fragment.menu_checkall.setVisible(false);
		this.fragment.menu_delete.setVisible(false);
		this.fragment.menu_download.setVisible(false);
		this.fragment.action_details.setVisible(true);
		
		this.fragment.mInitState = true;
		
		this.fragment.mHMessageAdapter.notifyDataSetChanged();
		this.fragment.bar.setSubtitle("["
					+ this.fragment.device.getDeviceName()
					+ "]");
	}

}
