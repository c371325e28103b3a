/*
 * Dialog click handler that opens system settings in a new task. Below API 21 it opens the general
 * settings screen. From API 21 on it opens this app's details page, found through a package: URI
 * built from the activity context's package name. Which button was clicked is not checked.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class OpenSettingsListener implements DialogInterface.OnClickListener {

	public final VideoPlayerActivity activity;
	
	public OpenSettingsListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (Build.VERSION.SDK_INT < 21)
		{
		intent.setAction("android.settings.SETTINGS");
		activity.startActivity(intent);
		}
		
		else
		{
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package",activity.mContext.getPackageName(),null);
		intent.setData(uri);
		activity.startActivity(intent);
		}
	}

}
