/*
 * Handles a dialog button press by deleting all stored messages behind a progress dialog, or by
 * showing a toast when there are none. It reads the count from the fragment's message manager,
 * sets the global clearing flag, and gives the dialog a progress callback that holds this
 * listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.SettingsFragment;
import com.telraria.smarthome.ui.view.ProgressBarDailog;

/**
 * Implement listener for clearing messages
 */
public class ClearMessagesClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public ClearMessagesClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(DialogInterface arg0, int arg1) {
        long messageCount = fragment.mHMessageManager.getTotalHMessageCount();
        // A zero count skips the progress dialog entirely, so the clearing flag is left as it was.
        if (messageCount != 0) {
            AppContext.isClearingMessage = true;
            ClearMessagesProgressCallback mProgressCallback = new ClearMessagesProgressCallback(this);
            ProgressBarDailog mProgressBarDailog = new ProgressBarDailog(fragment.getActivity(),
                    fragment.getString(R.string.deleting_message_note), mProgressCallback);
            // The long count is narrowed to int to serve as the progress maximum.
            mProgressBarDailog.startProgress((int) messageCount,
                    fragment.getString(R.string.delete_all_message_finish));
        } else {
            AppContext.showToast(R.string.no_message);
        }
    }
}
