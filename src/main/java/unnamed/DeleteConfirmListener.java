package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

/**
 * "Yes" on "delete the selected cloud messages?": posts the selected ids as a JSON array to the
 * server; OperationResultListener reports back (5 = deleted, 3 = failure toast).
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final CloudStorageMessageFragment activity;

    public DeleteConfirmListener(CloudStorageMessageFragment fragment) {
        this.activity = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.wait4aWhileFragment.show(activity.getFragmentManager(), activity.TAG);
        APICloudStorage.deleteCloudStorageMessage(activity.cloudMessageManager.getSelectedMessageIds(),
                new OperationResultListener(this));
    }
}
