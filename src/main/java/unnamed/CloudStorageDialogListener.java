package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

/**
 * "Yes" on "download the selected videos?": shows the wait dialog and runs downloadMessage on a
 * DownloadThread (OSS download, then dataToMP4 into DCIM/Camera).
 */
public class CloudStorageDialogListener implements DialogInterface.OnClickListener {
    public final CloudStorageMessageFragment fragment;

    public CloudStorageDialogListener(CloudStorageMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.wait4aWhileFragment.show(fragment.getFragmentManager(), fragment.TAG);
        new DownloadThread(this).start();
    }
}
