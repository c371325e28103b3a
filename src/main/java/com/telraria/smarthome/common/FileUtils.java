package com.telraria.smarthome.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/** File helpers: deleting a file and handing a downloaded APK to the system installer. */
public class FileUtils {

    /** Authority of the FileProvider declared in the manifest for the app's downloads. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private FileUtils() {
    }

    /** Deletes the file if it exists; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Opens the APK with the package installer; false when the file is missing or nothing can
     * install it.
     */
    public static boolean openApkFile(Activity activity, File apkFile) {
        if (activity == null || apkFile == null || !apkFile.exists()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
