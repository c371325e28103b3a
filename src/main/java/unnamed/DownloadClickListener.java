/*
 * Dialog button handler that starts the APK download through the owner's downloader, using the
 * URL, size and MD5 held by the update listener.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;

public class DownloadClickListener implements DialogInterface.OnClickListener {
    public final ApkUpdateListener context;
    public final File file;

    public DownloadClickListener(ApkUpdateListener listener, File file) {
        this.context = listener;
        this.file = file;
    }

    public void onClick(DialogInterface dialog, int which) {
        context.owner.apkDownloader.downloadApkFile(context.downloadUrl, context.fileSize, file, context.md5);
    }
}
