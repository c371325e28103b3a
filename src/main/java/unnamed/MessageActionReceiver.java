/*
 * Receives two broadcast actions for the all-messages fragment and returns the fragment to its
 * initial state for both. In each case it dismisses the waiting dialog, hides the check-all,
 * delete and download menu items, shows the details item, sets mInitState, resets the subtitle and
 * refreshes the adapter. The two actions differ only in the toast they show.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.AllMessageFragment;

public class MessageActionReceiver extends BroadcastReceiver {
	public final AllMessageFragment fragment;

	public MessageActionReceiver(AllMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if(intent.getAction().equals("DISMISS_WAIT4AWHILE1")){
			// Once the fragment has saved its instance state, nothing is changed, so no dialog is
			// dismissed and no toast appears.
			if (fragment.isOnSaveInstanceState)
				return;
			if (fragment.wait4aWhilefragment != null) {
				fragment.wait4aWhilefragment.dismiss();
			}
			fragment.menu_checkall.setVisible(false);
			fragment.menu_delete.setVisible(false);
			fragment.menu_download.setVisible(false);
			fragment.action_details.setVisible(true);
			fragment.mInitState = true;
			// The subtitle becomes the "all devices" string in square brackets.
			fragment.bar.setSubtitle(StringHelper.builderOf("[").append(fragment.getContext().getString(R.string.all_devices)).append("]").toString());
			fragment.mHMessageAdapter.notifyDataSetChanged();
			// The success toast uses LENGTH_LONG.
			Toast.makeText(context, R.string.downloadMessageSuccess, Toast.LENGTH_LONG).show();
		}else if(intent.getAction().equals("MESSAGE_IS_NOT_VIDEO1")){
			if (fragment.isOnSaveInstanceState)
				return;
			if (fragment.wait4aWhilefragment != null) {
				fragment.wait4aWhilefragment.dismiss();
			}
			fragment.menu_checkall.setVisible(false);
			fragment.menu_delete.setVisible(false);
			fragment.menu_download.setVisible(false);
			fragment.action_details.setVisible(true);
			fragment.mInitState = true;
			fragment.bar.setSubtitle(StringHelper.builderOf("[").append(fragment.getContext().getString(R.string.all_devices)).append("]").toString());
			fragment.mHMessageAdapter.notifyDataSetChanged();
			Toast.makeText(context, R.string.MessageIsNotVideo, Toast.LENGTH_SHORT).show();
		}
	}
}
