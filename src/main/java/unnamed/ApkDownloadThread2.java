/*
 * Background thread that prepares an app update for install. It makes sure the app root folder
 * exists, then reuses an already downloaded package whose MD5 matches the expected one. Otherwise,
 * on certain network types it asks the fragment's handler to confirm first, and on others it
 * starts the download directly. Path, size, version and MD5 all come from the listener passed in,
 * and results go back to the fragment through handler messages or its download method.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.FileUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.HomeFragment;

import java.io.File;

public class ApkDownloadThread2 extends Thread {

	public final UpdateConfirmListener task;
	
	public ApkDownloadThread2(UpdateConfirmListener task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Message msg;
    	super.run();
        File sdCard = new File(AppConfig.DEFAULT_APP_ROOT_PATH);
        
        if (!sdCard.exists()) {
            sdCard.mkdir();
        }
        
        
    	String appName = task.parent.fragment.getString(R.string.app_name);
        
        // The file name is the app name, an underscore, the version and ".apk", so one version
        // always maps to one file; e.g. version 2.1 gives <root><appname>_2.1.apk.
        File appFile = new File(AppConfig.DEFAULT_APP_ROOT_PATH + appName + "_" + task.version + ".apk");
        
        if (appFile.exists()) {
        	String md5 = Utils.getMd5(appFile);
        	// A matching checksum means the file needs no new download, so it is opened for
        	// install. A failed open posts APP_UPDATE_FAIL with the auto-install-failed text id in
        	// arg1.
        	if (md5.equals(task.md5)) {
        		Log.d("HomeFragment", "[AppUpdate]file is already downloaded, no need download again");
        		if (!FileUtils.openApkFile(task.parent.fragment.getActivity(), appFile)) {
        			msg = Message.obtain();
         			msg.what = HomeFragment.APP_UPDATE_FAIL;
        			msg.arg1 = R.string.auto_install_failed;
        			task.parent.fragment.mHandler.sendMessage(msg);
        		}
        		return;
        	}
        	else {
        		Log.d("HomeFragment", "[AppUpdate]one apk file has the same name, but md5 is not equal, delete it");
        		// The mismatched file is removed so that the later download does not find a
        		// different file under the same name.
        		appFile.delete();
        	}
        }
        
        // network types 3 and 2 ask the user before downloading
        if (task.parent.fragment.appContext.getNetworkType() == 3 || 
        		task.parent.fragment.appContext.getNetworkType() == 2){
            // The bundle carries every download parameter inside the message, so the handler that
            // receives UPDATE_WITH_MOBILE_NETWORK has all it needs to act on it.
            Bundle data = new Bundle();
            data.putString("PATH", task.path);
            data.putString("MD5", task.md5);
            data.putInt("SIZE", task.size);
            data.putString("VERSION", task.version);
            
            msg = Message.obtain();
            msg.setData(data);
            msg.what = HomeFragment.UPDATE_WITH_MOBILE_NETWORK;

            task.parent.fragment.mHandler.sendMessage(msg);
        }
        else {
        	// Any other network type downloads into appFile at once, passing the expected MD5
        	// along.
        	task.parent.fragment.downloadApkFile(task.path, task.size, appFile, task.md5);
        }
	}

}
