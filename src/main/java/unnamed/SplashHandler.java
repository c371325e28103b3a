/*
 * Drives the splash screen from handler messages: what 0 closes the splash activity. What 1 opens
 * MainActivity only when the animation, phone permission, storage permission and state-check flags
 * are all true, so each step can send 1 and only the last one moves on. Other what values do
 * nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.SplashActivity;

public class SplashHandler implements Handler.Callback{
	public final SplashActivity activity;
	
	public SplashHandler(SplashActivity activity){
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.finish();
				break;
			case 1:
				// 动画、权限和状态检查全部完成后才进入主界面
				if (activity.animComplete && activity.phonePermissionGranted && activity.storagePermissionGranted && activity.stateCheckComplete) {
					Intent intent = new Intent(activity.mContext, MainActivity.class);
                 	intent.setPackage("com.telraria.smarthome");
					activity.startActivity(intent);
					activity.finish();
				}
				break;
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}
}
