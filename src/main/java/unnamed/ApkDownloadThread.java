/*
 * Downloads an APK over HTTP into file on its own thread, checks it against the expected MD5 when
 * one is given, and hands it to FileUtils.openApkFile to install. The public constructors take the
 * handler from a HomeFragment or a SettingsFragment, so the failure message reaches whichever
 * screen started the update. On success nothing is sent. A failed download, an MD5 mismatch, a
 * detached fragment or an installer that does not open each post the same message: what 2 with
 * arg1 auto_install_failed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.FileUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.HomeFragment;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from url into file, checks its MD5 and opens the installer; a failed
 * download, MD5 or install sends what 2 with auto_install_failed to the fragment's handler.
 */
public class ApkDownloadThread extends Thread {

    public static final String TAG = "ApkDownloadThread";

    public final Fragment fragment;
    public final Handler handler;
    public final String url;
    /**
     * Used only in the log line after the copy; the stream is read to its end whatever this says.
     */
    public final int size;
    public final File file;
    public final String md5;

    public ApkDownloadThread(HomeFragment fragment, String url, int size, File file, String md5) {
        this(fragment, fragment.mHandler, url, size, file, md5);
    }

    public ApkDownloadThread(SettingsFragment fragment, String url, int size, File file, String md5) {
        this(fragment, fragment.mHandler, url, size, file, md5);
    }

    /**
     * Both public constructors end here, so run() never needs to know which fragment type it
     * serves.
     */
    private ApkDownloadThread(Fragment fragment, Handler handler, String url, int size, File file, String md5) {
        this.fragment = fragment;
        this.handler = handler;
        this.url = url;
        this.size = size;
        this.file = file;
        this.md5 = md5;
    }

    @Override
    public void run() {
        super.run();
        boolean ok = download();
        // A null md5 skips the check. The comparison ignores case, so hex digits in either case
        // match.
        if (ok && md5 != null && !md5.equalsIgnoreCase(Utils.getMd5(file))) {
            Log.d(TAG, "[AppUpdate]md5 of the downloaded file does not match, delete it");
            // The mismatched file is removed, so a later attempt can't open it.
            file.delete();
            ok = false;
        }
        // Short-circuit order matters: the activity is checked for null (the fragment may have
        // been detached during the download) before it is passed to openApkFile, and the installer
        // is tried only for a good file.
        if (!ok || fragment.getActivity() == null || !FileUtils.openApkFile(fragment.getActivity(), file)) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = R.string.auto_install_failed;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns true only on HTTP 200 and a completed copy. A non-200 answer returns false and
     * leaves the file as it is. An exception deletes the partial file. The finally block
     * disconnects in every case.
     */
    public boolean download() {
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws
            // into the catch.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "[AppUpdate]download failed, http " + conn.getResponseCode());
                return false;
            }
            long total = 0;
            // Try-with-resources closes both streams before returning, so the file is complete
            // when run() computes its MD5.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
            Log.d(TAG, "[AppUpdate]downloaded " + total + " of " + size + " bytes");
            return true;
        } catch (Exception e) {
            Log.d(TAG, "[AppUpdate]download failed: " + e);
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
