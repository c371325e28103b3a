/*
 * Runs the fragment's downloadMessage on a separate thread, reaching the fragment through the
 * given CloudStorageDialogListener.
 */
package unnamed;

public class DownloadThread extends Thread{

    public final CloudStorageDialogListener downloader;

    public DownloadThread(CloudStorageDialogListener downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        this.downloader.fragment.downloadMessage();
    }
}
