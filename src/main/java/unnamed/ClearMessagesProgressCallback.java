package unnamed;

import com.telraria.smarthome.common.AsyncHandler;
import com.telraria.smarthome.ui.view.ProgressBarDailog;

/**
 * The progress dialog's work for "clear all messages": the clearing itself runs on the shared
 * AsyncHandler thread (SettingsFragment.clearMessage, which redraws the count when done).
 */
public class ClearMessagesProgressCallback extends ProgressBarDailog.TaskProgress {
    public final ClearMessagesClickListener owner;

    public ClearMessagesProgressCallback(ClearMessagesClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void doInBackground() {
        AsyncHandler.sHandler.post(owner.fragment.clearMessage);
    }
}
