/*
 * Handles "FILEISDOWNLOADED" broadcasts for a DoorViewVideoPlayActivity. A "download" extra of 0
 * posts message what=1 to the activity's handler, with the activity's current deviceId in a bundle
 * under "DEVICEID". Any other value, including the -1 default when the extra is absent, dismisses
 * the waiting fragment and removes the pending download-feedback callbacks, but only if that
 * fragment exists.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

/**
 * 回调Receiver，用于接收接收下载完成的信息
 */
public class DownloadReceiver extends BroadcastReceiver {

    public final DoorViewVideoPlayActivity activity;

    public DownloadReceiver(DoorViewVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("FILEISDOWNLOADED")) {
            int download = intent.getIntExtra("download", -1);
            if (download == 0) {
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("DEVICEID", activity.deviceId);
                message.setData(bundle);
                activity.mHandler.sendMessage(message);
            } else if (activity.wait4aWhilefragment != null) {
                activity.wait4aWhilefragment.dismiss();
                activity.waitFileDownloadFeedBack.removeCallbacks();
            }
        }
    }
}
