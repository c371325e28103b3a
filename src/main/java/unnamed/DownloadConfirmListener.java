/*
 * Holds the download details that were fixed when the dialog was built. When the user confirms, it
 * passes them unchanged to the fragment behind the UpdateMessageHandler, which starts the APK
 * download.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;

/**
 * "OK" in the download-on-mobile-data dialog: starts the download.
 */
public class DownloadConfirmListener implements DialogInterface.OnClickListener {

    public final UpdateMessageHandler parent;
    public final String url;
    public final int size;
    public final File file;
    /**
     * Passed on to downloadApkFile together with the size and the target file.
     */
    public final String md5;

    public DownloadConfirmListener(UpdateMessageHandler parent, String url, int size, File file, String md5) {
        this.parent = parent;
        this.url = url;
        this.size = size;
        this.file = file;
        this.md5 = md5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.fragment.downloadApkFile(url, size, file, md5);
    }
}
