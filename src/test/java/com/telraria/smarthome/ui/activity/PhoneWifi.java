/*
 * Drives Robolectric's WifiManager and ConnectivityManager shadows to stand in for the phone's
 * Wi-Fi. The constructor configures an open "Neighbour" network and the home network, joins home,
 * and starts a daemon thread that polls every 100 ms. join writes the connection info, the DHCP
 * lease and the CONNECTED network state in one go. watch calls join either for the network the app
 * last enabled or, if the current network's configuration was removed, for home. join is
 * synchronized because the watcher thread and the test thread both call it.
 */
package com.telraria.smarthome.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;

/**
 * The phone's Wi-Fi for the configuration tests: starts on the home network "HomeNet" (WPA-PSK)
 * and joins (again) whatever network the app enables (the device's "@RSC-…" soft AP, or home),
 * with a DHCP lease whose server is the device stand-in's address (127.0.0.2) on the soft AP and
 * 127.0.0.1 at home. A removed network falls back to home, as a phone does. The user can also
 * join a network by hand (joinByHand).
 */
public class PhoneWifi implements AutoCloseable {
    public static final String HOME_SSID = "HomeNet";
    public static final String HOME_BSSID = "02:00:00:00:00:01";
    public static final String AP_BSSID = "02:00:00:00:00:09";

    final Context context;
    final WifiManager wifi;
    final ShadowWifiManager shadow;
    final ConnectivityManager connectivity;
    /**
     * The id addNetwork gave the home network; onHome and the fallback in watch compare against
     * it.
     */
    final int homeId;
    /**
     * Stays −1 until the constructor's join. It is volatile because the watcher thread writes it
     * and the test thread reads it through onHome.
     */
    volatile int current = -1;
    /**
     * Compared by identity in watch, not by equals, so any Pair object not seen before counts as a
     * new enable, even for the same id. Only the watcher thread touches it.
     */
    Pair<Integer, Boolean> lastSeen;
    /**
     * Volatile so that close, called from the test thread, is seen by the loop in watch.
     */
    volatile boolean running = true;
    final Thread thread;

    public PhoneWifi(Context context) throws Exception {
        this.context = context;
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadow = shadowOf(wifi);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration spare = new WifiConfiguration();
        spare.SSID = "\"Neighbour\"";
        spare.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.addNetwork(spare);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME_SSID + "\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // Quoted, as WifiConfiguration stores an ASCII passphrase.
        home.preSharedKey = "\"secret88\"";
        homeId = wifi.addNetwork(home);
        // Joins home before the watcher starts, so current already equals homeId when the watcher
        // first checks it.
        join(homeId, home.SSID);
        thread = new Thread(this::watch, "PhoneWifi");
        // A daemon thread does not keep the JVM alive if a test never calls close.
        thread.setDaemon(true);
        thread.start();
    }

    static int le(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    synchronized void join(int id, String quotedSsid) throws Exception {
        // Strips the surrounding quotes, so "\"HomeNet\"" becomes HomeNet. The SSID passed in must
        // be quoted and at least two characters long.
        String ssid = quotedSsid.substring(1, quotedSsid.length() - 1);
        boolean deviceAp = ssid.startsWith("@RSC");
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        s.setSSID(ssid);
        s.setBSSID(deviceAp ? AP_BSSID : HOME_BSSID);
        s.setMacAddress("02:00:00:00:00:02");
        s.setFrequency(2437);
        s.setLinkSpeed(54);
        s.setNetworkId(id);
        s.setSupplicantState(SupplicantState.COMPLETED);
        s.setInetAddress(InetAddress.getByName(deviceAp ? "127.0.0.3" : "127.0.0.1"));
        shadow.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = le(deviceAp ? "127.0.0.3" : "127.0.0.1");
        dhcp.serverAddress = le(deviceAp ? "127.0.0.2" : "127.0.0.1");
        // Gateway and DNS follow the server address, so on the soft AP all three point at
        // 127.0.0.2.
        dhcp.gateway = dhcp.serverAddress;
        dhcp.dns1 = dhcp.serverAddress;
        dhcp.netmask = le("255.0.0.0");
        dhcp.leaseDuration = 3600;
        shadow.setDhcpInfo(dhcp);
        // Also marks Wi-Fi as connected in ConnectivityManager, so code that checks the network
        // type sees the join.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Set last, after every other value, so a volatile read of current that sees the new id
        // also sees all the info before it.
        current = id;
    }

    void watch() {
        while (running) {
            try {
                Pair<Integer, Boolean> last = shadow.getLastEnabledNetwork();
                // A newly enabled network takes priority; the home fallback runs only in rounds
                // with nothing new.
                if (last != null && last != lastSeen) {
                    lastSeen = last;
                    WifiConfiguration c = shadow.getWifiConfiguration(last.first);
                    // An enabled id whose configuration is already gone is skipped.
                    if (c != null) {
                        join(last.first, c.SSID);
                    }
                } else if (current != homeId && shadow.getWifiConfiguration(current) == null) {
                    join(homeId, "\"" + HOME_SSID + "\"");
                }
                Thread.sleep(100);
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends the thread silently;
                // after that the fake reacts to nothing.
                return;
            }
        }
    }

    /** The user joins the network in the phone's Wi-Fi settings; Android tells the apps. */
    public void joinByHand(String ssid) throws Exception {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        // Joins before broadcasting, so a receiver that reads the connection info sees the new
        // network.
        join(wifi.addNetwork(c), c.SSID);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
    }

    public boolean onHome() {
        return current == homeId;
    }

    @Override
    public void close() {
        // Only clears the flag; the thread leaves after its current sleep of up to 100 ms, and
        // close does not wait for it.
        running = false;
    }
}
