/*
 * Turns the Cloud tab's message codes into UI updates on the handler's thread: list refresh, the
 * empty-list note, closing the wait dialog and toasts. Four private helpers share this work and
 * skip any view, dialog or context that is null.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

/**
 * The Cloud tab's UI-thread handler: 1 list updated, 2 load failed (obj = text), 3 toast (obj),
 * 5 selected messages deleted on the server, 6 dismiss the wait dialog, 7 download failed,
 * 8 the message holds no video.
 */
public class HandlerCallback implements Handler.Callback {
    public final CloudStorageMessageFragment fragment;

    public HandlerCallback(CloudStorageMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshDone();
                // Copies the manager's list into the adapter; the empty note is then set from the
                // manager's message count.
                fragment.cloudMessageManager.updateDataSet(fragment.messageAdapter);
                showEmptyNote();
                break;
            case 2:
                refreshDone();
                showEmptyNote();
                // msg.obj carries the failure text; a null obj shows no toast.
                toast(msg.obj);
                break;
            case 3:
                toast(msg.obj);
                break;
            case 5:
                fragment.cloudMessageManager.deleteAllSelectedMessages(true);
                fragment.cloudMessageManager.updateDataSet(fragment.messageAdapter);
                // setStateInit runs only when the fragment is not already in its init state and
                // its action bar exists.
                if (!fragment.initState && fragment.actionBar != null) {
                    fragment.setStateInit();
                }
                dismissWait();
                showEmptyNote();
                toast(fragment.getString(R.string.operation_successful));
                break;
            case 6:
                dismissWait();
                break;
            case 7:
                dismissWait();
                toast(fragment.getString(R.string.download_failed));
                break;
            case 8:
                dismissWait();
                toast(fragment.getString(R.string.message_is_not_video));
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Ends the pull-to-refresh animation if that view exists, then closes the wait dialog.
     */
    private void refreshDone() {
        if (fragment.mPtrFrameLayout != null) {
            fragment.mPtrFrameLayout.refreshComplete();
        }
        dismissWait();
    }

    private void dismissWait() {
        if (fragment.wait4aWhileFragment != null) {
            fragment.wait4aWhileFragment.dismiss();
        }
    }

    private void showEmptyNote() {
        // The note is shown only when the manager holds no messages: a count of 0 gives VISIBLE
        // and a count of 3 gives GONE.
        if (fragment.ll_no_cloud_message_note != null) {
            fragment.ll_no_cloud_message_note.setVisibility(
                    fragment.cloudMessageManager.getAdvanceMessageCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void toast(Object text) {
        // No toast when the text or the fragment's context is null.
        if (text != null && fragment.mContext != null) {
            Toast.makeText(fragment.mContext, text.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
