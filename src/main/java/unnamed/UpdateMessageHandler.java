/*
 * Turns messages posted to a HomeFragment's handler into UI actions: app-update prompts, toasts,
 * and switching between the view-pager layout and the share panel. An update notice is JSON parsed
 * from the bundle, and its OK button passes URL, MD5, size and version to UpdateConfirmListener. A
 * mobile-network message then shows the download size, and its OK button passes the same details
 * to DownloadConfirmListener. The share cases always show exactly one of ll_viewerpager and
 * ll_share and hide the other.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.HomeFragment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * UI线程 Handler MESSAGE 处理回调接口实现类
 */
public class UpdateMessageHandler implements Handler.Callback{
    /**
     * Gives access to the views, strings, context and share state that each case changes.
     */
    public final HomeFragment fragment;

    public UpdateMessageHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String msgStr = null;
        switch (msg.what) {
            // The update JSON comes as a string under the bundle key APP_UPDATE_DATA; if it cannot
            // be parsed, the case ends without a dialog.
            case HomeFragment.APP_UPDATE:// 服务器返回的更新文件信息
                JsonObject fileInfoObj = null;
                try {
                    Bundle bundle = msg.getData();
                    msgStr = bundle.getString("APP_UPDATE_DATA");
                    fileInfoObj = new JsonObject(msgStr);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                if (fileInfoObj == null) {
                    break;
                }
                try {
                    // A missing or mistyped field raises JsonException, which is caught below, so
                    // no dialog appears.
                    String fUrl = fileInfoObj.get("file_url").toString();
                    String fMd5 = fileInfoObj.get("file_md5code").toString();
                    int fSize = fileInfoObj.getInt("file_size");
                    String versionName = fileInfoObj.get("version_name").toString();
                    AlertDialog.Builder ab = new AlertDialog.Builder(fragment.getActivity());
                    ab.setCancelable(false);
                    ab.setTitle(fragment.getString(R.string.app_update));
                    ab.setIcon(R.drawable.ic_launcher);
                    ab.setMessage(fragment.getString(R.string.find_new_version) + " " + versionName + fragment.getString(R.string.whether_update));
                    // Cancel has no listener, so declining just closes the dialog.
                    ab.setPositiveButton(fragment.getString(R.string.ok), new UpdateConfirmListener(this, versionName, fMd5, fUrl, fSize));
                    ab.setNegativeButton(fragment.getString(R.string.cancel), null);
                    ab.show();
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                break;
            // The bundle must carry PATH, SIZE, VERSION and MD5, as placed there by whoever posts
            // this message.
            case HomeFragment.UPDATE_WITH_MOBILE_NETWORK:// 开始更新应用的UI
                Bundle downloadData = msg.getData();
                final String downloadUrl = downloadData.getString("PATH");
                final int downFileSize = downloadData.getInt("SIZE");
                final String version = downloadData.getString("VERSION");
                // The target file is the app name plus the version with an .apk suffix under the
                // app root path, e.g. version 2.1 gives name_2.1.apk.
                final File downloadFile = new File(AppConfig.DEFAULT_APP_ROOT_PATH
                        + fragment.getString(R.string.app_name) + "_" + version + ".apk");
                final String fileMd5 = downloadData.getString("MD5");
                AlertDialog.Builder updateDialog = new AlertDialog.Builder(fragment.getActivity());
                updateDialog.setCancelable(false);
                updateDialog.setTitle(fragment.getString(R.string.app_update));
                DecimalFormat df = new DecimalFormat("0.00");
                // The size in bytes is shown in megabytes with two decimals, e.g. 5242880 bytes
                // gives 5.00MB and 1572864 gives 1.50MB.
                String formatSize = df.format((double) downFileSize / 1024 / 1024) + "MB";
                updateDialog.setMessage(fragment.getString(R.string.app_file_size) + formatSize + "\n" + fragment.getString(R.string.connect_mobile_network) + fragment.getString(R.string.whether_update));
                updateDialog.setNegativeButton(fragment.getString(R.string.cancel), null);
                updateDialog.setPositiveButton(fragment.getString(R.string.ok), new DownloadConfirmListener(this, downloadUrl, downFileSize, downloadFile, fileMd5));
                updateDialog.show();
                break;
            // arg1 holds the message passed to AppContext.showToastLong.
            case HomeFragment.APP_UPDATE_FAIL:
                AppContext.showToastLong(msg.arg1);
                break;
            case HomeFragment.SHOW_TOAST:
                // obj must be the toast text as a String.
                Toast.makeText(AppContext.mAppContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            // obj must be a non-null String; an empty note means there is nothing to share.
            case HomeFragment.UPDATE_SHARE_NOTE:
                String shareNote = (String) msg.obj;
                if(shareNote.equals("")){
                    fragment.ll_viewerpager.setVisibility(View.VISIBLE);
                    fragment.ll_share.setVisibility(View.GONE);
                }else{
                    fragment.ll_viewerpager.setVisibility(View.GONE);
                    fragment.ll_share.setVisibility(View.VISIBLE);
                    fragment.shareToWX.setText(shareNote);
                }
                break;
            case HomeFragment.UPDATE_SHARE_STATISTICS:
                // The stored share note for shareDeviceId decides the layout; only when it is
                // non-empty is obj read as the Integer click count.
                if (!AppConfig.getAppConfig(fragment.mContext).getShareNote(fragment.shareDeviceId).equals("")) {
                    fragment.ll_viewerpager.setVisibility(View.GONE);
                    fragment.ll_share.setVisibility(View.VISIBLE);
                    final int num = (Integer) msg.obj;
                    fragment.changeClickNum(num);
                } else {
                    fragment.ll_viewerpager.setVisibility(View.VISIBLE);
                    fragment.ll_share.setVisibility(View.GONE);
                }
                break;
            // This case and SHOW_SHARE force one layout regardless of any stored note.
            case HomeFragment.HIDE_SHARE:
                fragment.ll_viewerpager.setVisibility(View.VISIBLE);
                fragment.ll_share.setVisibility(View.GONE);
                break;
            case HomeFragment.SHOW_SHARE:
                fragment.ll_viewerpager.setVisibility(View.GONE);
                fragment.ll_share.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
