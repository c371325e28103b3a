/*
 * Handles the confirm click of an app-update dialog by installing a matching APK or starting a
 * download. An already downloaded APK whose MD5 matches is opened for install. Otherwise a
 * same-named file with another MD5 is deleted and the download starts, with a second confirmation
 * first when the network type is 2 or 3. Install failures go to the fragment's handler as an
 * APP_UPDATE_FAIL message, and the second confirmation hands off to a DownloadClickListener built
 * from this listener and the target file.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.FileUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

import java.io.File;
import java.text.DecimalFormat;

public class ApkUpdateListener implements DialogInterface.OnClickListener {
	
	public final UpdateController owner;
	public final String appVersion;
	public final String md5;
	public final int fileSize;
	public final String downloadUrl;
	
	public ApkUpdateListener(UpdateController owner, String appVersion, String md5, int fileSize, String downloadUrl) {
		this.owner = owner;
		this.appVersion = appVersion;
		this.md5 = md5;
		this.fileSize = fileSize;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File apkPath = new File(AppConfig.DEFAULT_APP_ROOT_PATH);
		if(!apkPath.exists()){
		    apkPath.mkdir();
		}
		String apkFileName = new StringBuilder().append(owner.fragment.getString(R.string.app_name))
		                                        .append("_").append(appVersion).append(".apk").toString();
		// The root path is joined to the file name with no separator added, giving e.g. root +
		// "AppName_1.2.apk".
		File apkFile = new File(new StringBuilder().append(AppConfig.DEFAULT_APP_ROOT_PATH)
		                                           .append(apkFileName).toString());
		if(apkFile.exists()){
		    // Only a file whose MD5 equals the expected one is reused, so a stale or partial copy
		    // with the same name is removed and downloaded again.
		    if (Utils.getMd5(apkFile).equals(md5)) {
		        Log.d("SettingsFragment","[AppUpdate]file is already downloaded, no need download again");
		        // If the installer cannot be opened, arg1 carries the string resource to show. The
		        // method returns in either case, so no download follows.
		        if(!FileUtils.openApkFile(owner.fragment.getActivity(), apkFile)) {
		            Message msg = Message.obtain();
		            msg.what = SettingsFragment.APP_UPDATE_FAIL;
		            msg.arg1 = R.string.auto_install_failed;
		            owner.fragment.mHandler.sendMessage(msg);
		        }
		        return;
		    } else {
		        Log.d("SettingsFragment","[AppUpdate]one apk file has the same name, but md5 is not equal, delete it");
		        apkFile.delete();
		    }
		}
		
		// Network types 2 and 3 ask for confirmation before downloading
		if (owner.fragment.appContext.getNetworkType() != 3 &&
			owner.fragment.appContext.getNetworkType() != 2) {
		    // Any other network type downloads without asking.
		    owner.fragment.downloadApkFile(downloadUrl, fileSize, apkFile, md5);
		} else {
		    AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.getActivity());
		    builder.setCancelable(false);
		    builder.setTitle(owner.fragment.getString(R.string.app_update));
		
		    DecimalFormat df = new DecimalFormat("0.00");
		    double newfileSize = Double.valueOf(fileSize);
		    // 1048576 bytes make one MB here, so a fileSize of 5242880 shows as "5.00MB".
		    String deviceFirmwareVersionStr = df.format(newfileSize / 1048576.0) + "MB";
		    builder.setMessage(owner.fragment.getString(R.string.app_file_size) + deviceFirmwareVersionStr + "\n" + owner.fragment.getString(R.string.connect_mobile_network)
		    + owner.fragment.getString(R.string.whether_update));
		    // A null listener lets Cancel just close the dialog, so nothing is downloaded.
		    builder.setNegativeButton(owner.fragment.getString(R.string.cancel), null);
		    builder.setPositiveButton(owner.fragment.getString(R.string.ok), new DownloadClickListener(this, apkFile));
		    builder.show();
		}
	}

}
