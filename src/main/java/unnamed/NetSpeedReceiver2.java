/*
 * Reacts to "NetSpeed" broadcasts for a NetworkCheckFragment. A speed of -1 ends checking: the
 * fragment's brReceiver is unregistered and the speed service is stopped, each only while its flag
 * is set, and the flag is then cleared so a repeated -1 does nothing. Other speeds are written to
 * tvNetSpeed in B/s, KB/s or MB/s with a rating text in tvNetSpeedState.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

import java.text.DecimalFormat;

/**
 * Shows the network speed reported by the "NetSpeed" broadcast.
 */
public class NetSpeedReceiver2 extends BroadcastReceiver {
    public final NetworkCheckFragment fragment;

    public NetSpeedReceiver2(NetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("NetSpeed".equals(intent.getAction())) {
            // A missing extra reads as 0 and shows "0 B/s", rated very slow; values below -1 match
            // no branch and change nothing.
            int aspeed = intent.getIntExtra("speed", 0);
            if (aspeed == -1) {
                if (fragment.isRegisted) {
                    fragment.isRegisted = false;
                    fragment.mContext.unregisterReceiver(fragment.brReceiver);
                }
                if (fragment.isCheckNetSpeed) {
                    fragment.isCheckNetSpeed = false;
                    fragment.mContext.stopService(fragment.intent_speed);
                }
            } else if (aspeed >= 0 && aspeed < 1024) {
                fragment.tvNetSpeed.setText(aspeed + " B/s");
                fragment.tvNetSpeedState.setText(R.string.very_slow);
            } else if (aspeed >= 1024 && aspeed < 1048576) {
                // Integer division: 52000 gives 50 KB/s, rated normal, while 51199 gives 49, rated
                // slow.
                int speed = aspeed / 1024;
                fragment.tvNetSpeed.setText(speed + " KB/s");
                if (speed < 20) {
                    fragment.tvNetSpeedState.setText(R.string.very_slow);
                } else if (speed >= 20 && speed < 50) {
                    fragment.tvNetSpeedState.setText(R.string.slow);
                } else if (speed >= 50 && speed < 100) {
                    fragment.tvNetSpeedState.setText(R.string.normal);
                } else if (speed >= 100 && speed < 200) {
                    fragment.tvNetSpeedState.setText(R.string.quick);
                } else if (speed >= 200) {
                    fragment.tvNetSpeedState.setText(R.string.very_quick);
                }
            } else if (aspeed >= 1048576) {
                // Example: 1572864 bytes per second is 1.5, shown as "1.50 MB/s" with two fixed
                // decimals.
                DecimalFormat decimal = new DecimalFormat(".00");
                float speed = (float) aspeed / 1048576;
                fragment.tvNetSpeed.setText(decimal.format(speed) + " MB/s");
                fragment.tvNetSpeedState.setText(R.string.very_quick);
            }
        }
    }
}
