/*
 * Wraps WifiManager so the setup screens can look up a saved network, rewrite its key, or add and
 * join a new one. Lookups read getConfiguredNetworks and match on the unquoted SSID, an optional
 * BSSID and the code derived by security(). Writes go through setSecurity, then updateNetwork or
 * addNetwork. Every connect path ends in connect, which enables the network with all others
 * disabled and then calls reconnect. The alias methods only forward and add no behaviour.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wi-Fi configuration helper over Android's WifiManager: finds a saved network by SSID (and BSSID)
 * and security, sets its password, adds new networks and connects to them. The callers use two
 * naming sets (ConfigStep3Fragment: findConfiguration/applyPassword/connectNewNetwork...;
 * ConfigConnectFragment: getWifiConfiguration/connectToConfiguredNetwork/connectToNewNetwork...),
 * both kept here. Security codes: "0" open, "1" 802.1X, "2" WPA-PSK, "3" WPA-EAP.
 */
@SuppressLint("MissingPermission")
public class WifiConfigHelper {

    public static final String OPEN = "0";
    public static final String IEEE8021X = "1";
    public static final String WPA_PSK = "2";
    public static final String WPA_EAP = "3";

    /**
     * WifiConfiguration stores SSIDs and text passphrases inside double quotes, so MyNet becomes
     * "MyNet".
     */
    static String quoted(String s) {
        return "\"" + s + "\"";
    }

    /**
     * Strips exactly one pair of surrounding quotes: "Home" becomes Home, while Home and null come
     * back as they are.
     */
    public static String unquoted(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Checks key management in the order WPA-PSK, WPA-EAP, 802.1X, so a config that allows both
     * PSK and EAP reports "2". Anything else, including NONE, counts as open.
     */
    static String security(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WPA_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            return WPA_EAP;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return IEEE8021X;
        }
        return OPEN;
    }

    static void setSecurity(WifiConfiguration config, String security, String password) {
        // Clearing first leaves the chosen scheme as the only one set, so for the four known codes
        // security() reads back the same code; any unknown code falls through to NONE and reads
        // back as open.
        config.allowedKeyManagement.clear();
        if (WPA_PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            if (password != null && password.length() > 0) {
                // A 64-digit hex string is a raw PSK and is stored unquoted; any other text is a
                // passphrase and gets quotes. A null or empty password leaves preSharedKey as it
                // was.
                config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : quoted(password);
            }
        } else if (WPA_EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        } else if (IEEE8021X.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    // ---- ConfigStep3Fragment's names ----

    public static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid, String security) {
        return findConfiguration(wifiManager, ssid, null, security);
    }

    /**
     * Returns the first saved network that passes all three filters; a null bssid or a null
     * security turns that filter off.
     */
    public static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid, String bssid, String security) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (config.SSID == null || !ssid.equals(unquoted(config.SSID))) {
                continue;
            }
            // A stored BSSID of null or "any" matches every bssid; otherwise the comparison
            // ignores case.
            if (bssid != null && config.BSSID != null && !config.BSSID.equalsIgnoreCase("any")
                    && !bssid.equalsIgnoreCase(config.BSSID)) {
                continue;
            }
            if (security == null || security.equals(security(config))) {
                return config;
            }
        }
        return null;
    }

    /** Sets the password of a saved network and connects to it; true when the network was enabled. */
    public static boolean applyPassword(Context context, WifiManager wifiManager, WifiConfiguration config, String password) {
        // Keeps the network's current security code and replaces only the key, so an open network
        // stays open and the password is ignored.
        setSecurity(config, security(config), password);
        int id = wifiManager.updateNetwork(config);
        // A result of -1 means WifiManager rejected the update, and nothing is enabled.
        if (id == -1) {
            return false;
        }
        return connect(wifiManager, id);
    }

    /** Like applyPassword, but saves the configuration first and reconnects directly. */
    public static boolean applyPasswordAndConnect(Context context, WifiManager wifiManager, WifiConfiguration config, String password) {
        setSecurity(config, security(config), password);
        int id = wifiManager.updateNetwork(config);
        if (id == -1) {
            // Unlike applyPassword, a failed update does not stop the join: the existing networkId
            // is used, with whatever WifiManager already stores for it.
            id = config.networkId;
        }
        wifiManager.saveConfiguration();
        return connect(wifiManager, id);
    }

    /** Adds a new network, dropping the oldest open networks beyond maxOpenNetworks, and connects to it. */
    public static boolean connectNewNetwork(Context context, WifiManager wifiManager, String ssid, String bssid,
                                            String security, String password, int maxOpenNetworks) {
        if (OPEN.equals(security)) {
            // keep is one less than the limit to leave room for the network being added. For
            // example, maxOpenNetworks 3 keeps at most 2 existing open networks, making 3 after
            // addNetwork.
            trimOpenNetworks(wifiManager, maxOpenNetworks - 1);
        }
        WifiConfiguration config = newConfiguration(ssid, bssid, security, password);
        int id = wifiManager.addNetwork(config);
        if (id == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        return connect(wifiManager, id);
    }

    /** Adds the network without trimming or saving and enables it at once. */
    public static boolean connectNewNetworkFallback(Context context, WifiManager wifiManager, String ssid, String bssid,
                                                    String security, String password, int maxOpenNetworks) {
        WifiConfiguration config = newConfiguration(ssid, bssid, security, password);
        int id = wifiManager.addNetwork(config);
        if (id == -1) {
            return false;
        }
        return connect(wifiManager, id);
    }

    // ---- ConfigConnectFragment's names ----

    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, String ssid, String security) {
        return findConfiguration(wifiManager, ssid, security);
    }

    public static WifiConfiguration getWifiConfigurationWithBssid(WifiManager wifiManager, String ssid, String bssid, String security) {
        return findConfiguration(wifiManager, ssid, bssid, security);
    }

    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, String password) {
        return applyPassword(context, wifiManager, config, password);
    }

    public static boolean changePasswordAndConnect(Context context, WifiManager wifiManager, WifiConfiguration config, String password) {
        return applyPasswordAndConnect(context, wifiManager, config, password);
    }

    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, String ssid, String bssid,
                                              String security, String password, int maxOpenNetworks) {
        return connectNewNetwork(context, wifiManager, ssid, bssid, security, password, maxOpenNetworks);
    }

    public static boolean connectToNewNetworkDirectly(Context context, WifiManager wifiManager, String ssid, String bssid,
                                                      String security, String password, int maxOpenNetworks) {
        return connectNewNetworkFallback(context, wifiManager, ssid, bssid, security, password, maxOpenNetworks);
    }

    // ---- shared ----

    static WifiConfiguration newConfiguration(String ssid, String bssid, String security, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (bssid != null) {
            config.BSSID = bssid;
        }
        setSecurity(config, security, password);
        return config;
    }

    static boolean connect(WifiManager wifiManager, int networkId) {
        // Passing true disables every other network so the device joins this one; reconnect is
        // tried only when enabling succeeded.
        if (!wifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        return wifiManager.reconnect();
    }

    static void trimOpenNetworks(WifiManager wifiManager, int keep) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        List<WifiConfiguration> open = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration config : configs) {
            if (OPEN.equals(security(config))) {
                open.add(config);
            }
        }
        if (open.size() <= keep) {
            return;
        }
        // Ascending priority puts the lowest-priority open networks first, and those are the ones
        // removed.
        Collections.sort(open, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration a, WifiConfiguration b) {
                return a.priority - b.priority;
            }
        });
        // Removes size minus keep entries, with keep clamped at 0. For example, 5 open networks
        // and keep 2 removes the first 3, and keep -1 (maxOpenNetworks 0) removes all 5.
        for (int i = 0; i < open.size() - Math.max(keep, 0); i++) {
            wifiManager.removeNetwork(open.get(i).networkId);
        }
    }
}
