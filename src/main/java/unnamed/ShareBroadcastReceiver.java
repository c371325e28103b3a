package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * "SHARETOWX" (a share went through): fetches the share statistics again, which redraws the
 * click dots.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    public final HomeFragment fragment;

    public ShareBroadcastReceiver(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SHARETOWX".equals(intent.getAction())) {
            new Thread(fragment.getShareStatistics).start();
        }
    }
}
