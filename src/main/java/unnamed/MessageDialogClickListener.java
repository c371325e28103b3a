/*
 * Dialog button handler for MessageFragment. It shows the fragment's wait dialog, if one exists,
 * under the tag MessageFragment, then starts a MessageDownloadThread that receives this listener.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.MessageFragment;

public class MessageDialogClickListener implements
		DialogInterface.OnClickListener {
	public final MessageFragment fragment;

	public MessageDialogClickListener(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.wait4aWhilefragment != null)
			fragment.wait4aWhilefragment.show(fragment.getFragmentManager(),
					"MessageFragment");

		new MessageDownloadThread(this).start();
	}
}
