/*
 * Reacts to two broadcast actions for a MessageFragment, "DISMISS_WAIT4AWHILE2" and
 * "MESSAGE_IS_NOT_VIDEO2", and ignores all others. Both return the screen to its initial state:
 * the wait dialog closes if present, the select-all, delete and download items are hidden and
 * details is shown, mInitState becomes true, the subtitle shows the device name in brackets, and
 * the list refreshes. They differ only in the toast text and length. Nothing happens while
 * isOnSaveInstanceState is true.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.MessageFragment;

public class MessageFragmentReceiver extends BroadcastReceiver {
    public final MessageFragment messageFragment;

    public MessageFragmentReceiver(MessageFragment messageFragment) {
        this.messageFragment = messageFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean dismiss = intent.getAction().equals("DISMISS_WAIT4AWHILE2");
        Boolean initState=true;
        if(dismiss) {
            // With saved state, the broadcast is dropped without any dialog or UI change.
            if (messageFragment.isOnSaveInstanceState == false) {
                // The wait dialog may not exist, so it is dismissed only when present.
                if (messageFragment.wait4aWhilefragment != null) {
                    messageFragment.wait4aWhilefragment.dismiss();
                }

                messageFragment.menu_checkall.setVisible(false);
                messageFragment.menu_delete.setVisible(false);
                messageFragment.menu_download.setVisible(false);
                messageFragment.action_details.setVisible(true);
                messageFragment.mInitState = initState;
                // Example: a device named "Cam1" gives the subtitle "[Cam1]".
                messageFragment.bar.setSubtitle(StringHelper.newBuilder("[").append(messageFragment.device.getDeviceName()).append("]").toString());
                messageFragment.mHMessageAdapter.notifyDataSetChanged();
                Toast.makeText(context, R.string.downloadMessageSuccess, Toast.LENGTH_LONG).show();
            }
        }else{
            // Any other action falls through here with no effect.
            if(intent.getAction().equals("MESSAGE_IS_NOT_VIDEO2")){
                if (messageFragment.isOnSaveInstanceState == false) {
                    if (messageFragment.wait4aWhilefragment != null) {
                        messageFragment.wait4aWhilefragment.dismiss();
                    }

                    messageFragment.menu_checkall.setVisible(false);
                    messageFragment.menu_delete.setVisible(false);
                    messageFragment.menu_download.setVisible(false);
                    messageFragment.action_details.setVisible(true);
                    messageFragment.mInitState = initState;
                    messageFragment.bar.setSubtitle(StringHelper.newBuilder("[").append(messageFragment.device.getDeviceName()).append("]").toString());
                    messageFragment.mHMessageAdapter.notifyDataSetChanged();
                    // Same reset as the dismiss branch, but with a short toast instead of a long
                    // one.
                    Toast.makeText(context, R.string.MessageIsNotVideo, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
