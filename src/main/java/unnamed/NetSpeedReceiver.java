/*
 * Receives "NetSpeed" broadcasts and shows the reported speed in bytes per second on the network
 * check fragment as a value and a rating. A speed of -1 ends the check: the receiver is
 * unregistered and the speed service is stopped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

import java.text.DecimalFormat;

public class NetSpeedReceiver extends BroadcastReceiver {
    public final HomeNetworkCheckFragment fragment;

    public NetSpeedReceiver(HomeNetworkCheckFragment homeNetworkCheckFragment) {
        this.fragment = homeNetworkCheckFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("NetSpeed".equals(intent.getAction())) {
            // A missing extra defaults to 0, which is shown as "0 B/s" and rated very slow.
            int speed = intent.getIntExtra("speed", 0);
            if (speed == -1) {
                // The flags make both teardown steps run at most once, even if -1 arrives again.
                if (this.fragment.isRegisted) {
                    this.fragment.isRegisted = false;
                    this.fragment.mContext.unregisterReceiver(this.fragment.brReceiver);
                }
                if (this.fragment.isCheckNetSpeed) {
                    this.fragment.isCheckNetSpeed = false;
                    this.fragment.mContext.stopService(this.fragment.intent_speed);
                }
            } else if (speed < 1024 && speed >= 0) {
                this.fragment.tvNetSpeed.setText(speed + " B/s");
                this.fragment.tvNetSpeedState.setText(R.string.very_slow);
            } else if (speed >= 1024 && speed < 1048576) {
                // Integer division truncates, so 81920 gives 80 KB/s and is rated normal (50 to
                // 99).
                int k_speed = speed / 1024;
                this.fragment.tvNetSpeed.setText(k_speed + " KB/s");
                if (k_speed < 20) {
                    this.fragment.tvNetSpeedState.setText(R.string.very_slow);
                } else if (k_speed >= 20 && k_speed < 50) {
                    this.fragment.tvNetSpeedState.setText(R.string.slow);
                } else if (k_speed >= 50 && k_speed < 100) {
                    this.fragment.tvNetSpeedState.setText(R.string.normal);
                } else if (k_speed >= 100 && k_speed < 200) {
                    this.fragment.tvNetSpeedState.setText(R.string.quick);
                } else if (k_speed >= 200) {
                    this.fragment.tvNetSpeedState.setText(R.string.very_quick);
                }
            } else if (speed >= 1048576) {
                // The value is shown with two decimals, so 3145728 shows as "3.00 MB/s". Negative
                // values other than -1 match no branch and leave the display unchanged.
                this.fragment.tvNetSpeed.setText(new DecimalFormat(".00").format(((float) speed) / 1048576.0f) + " MB/s");
                this.fragment.tvNetSpeedState.setText(R.string.very_quick);
            }
        }
    }
}
