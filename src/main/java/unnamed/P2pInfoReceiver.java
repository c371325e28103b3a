package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.stunservice.DiscoveryInfo;
import com.telraria.smarthome.ui.fragment.P2pInfoFragment;

/**
 * Fills the P2P info screen: "NATINFO" (the STUN test is done) shows the addresses, NAT type, MAC
 * and mask kept in AppContext; "INFO" appends a progress line to the log view.
 */
public class P2pInfoReceiver extends BroadcastReceiver {
    public final P2pInfoFragment fragment;

    public P2pInfoReceiver(P2pInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("NATINFO".equals(action)) {
            fragment.tvLocalIP.setText(String.valueOf(AppContext.localIp));
            fragment.tvLocalPort.setText(String.valueOf(AppContext.localPort));
            fragment.tvInternetIP.setText(String.valueOf(AppContext.ExtraNetIp));
            fragment.tvInternetPort.setText(String.valueOf(AppContext.ExtraNetPort));
            fragment.tvNATStyle.setText(natTypeName(AppContext.NATType, AppContext.di));
            fragment.tvNetType.setText(String.valueOf(AppContext.networkType));
            fragment.tvMAC.setText(String.valueOf(AppContext.MAC));
            fragment.tvNetMask.setText(String.valueOf(AppContext.NetMask));
        } else if ("INFO".equals(action)) {
            String line = intent.getStringExtra("INFO");
            if (line != null) {
                fragment.tvLog.append(line + "\n");
                com.telraria.smarthome.ui.fragment.LogInfoFragment.scroll2Bottom(fragment.scroll, fragment.inner);
            }
        }
    }

    /**
     * The codes GetNATTypeRunnable stores in AppContext.NATType (500 to 504); a finding it stores no
     * code for (a UDP firewall, blocked UDP) by the check's own name.
     */
    public static String natTypeName(int natType, DiscoveryInfo di) {
        switch (natType) {
            case 500:
                return "500 Open Access";
            case 501:
                return "501 Full Cone";
            case 502:
                return "502 Restricted Cone";
            case 503:
                return "503 Port Restricted Cone";
            case 504:
                return "504 Symmetric";
            default:
                return di == null || di.natType == null ? String.valueOf(natType) : String.valueOf((Object) di.natType);
        }
    }
}
