package unnamed;

import android.content.DialogInterface;

/**
 * "OK" in the app update dialog: ApkDownloadThread2 installs an already downloaded copy or
 * downloads the new version (asking first on mobile data).
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {

    public final UpdateMessageHandler parent;
    public final String version;
    public final String md5;
    public final String path;
    public final int size;

    public UpdateConfirmListener(UpdateMessageHandler parent, String version, String md5, String path, int size) {
        this.parent = parent;
        this.version = version;
        this.md5 = md5;
        this.path = path;
        this.size = size;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ApkDownloadThread2(this).start();
    }
}
