/*
 * Stand-in for Realtek's SimpleConfig library (com.realtek.simpleconfiglib.SCLibrary, a vendor jar
 * with native code "simpleconfiglib", not served by any registry). Written from the app's calls:
 * only the members the app uses. Its Wi-Fi calls hand on to Android's WifiManager. Its
 * configuration calls send the profile to the device over UDP, to DeviceHost:DevicePort (a device
 * stand-in on this machine in runs here; no broadcast), and report the device's acknowledgement on
 * TreadMsgHandler as message 0; the connected devices are then read with
 * rtk_sc_get_connected_sta_info (keys "IP" and "Name"). softAP_cmd_send sends the home Wi-Fi
 * settings to the device's soft AP (the given server address, unless DeviceHost is set) and
 * returns the device's MAC, or "" when no answer came; after an answer it keeps listening for the
 * device's acknowledgement (old firmware acknowledges once it is on the home Wi-Fi). The native
 * part is absent: under Robolectric, instrument the app's ui packages so that the callers'
 * System.loadLibrary("simpleconfiglib") is a no-op.
 * Wire format of this stand-in: "sc:"+JSON profile -> "sc_ack:"+JSON {Name, MAC};
 * "softap:"+JSON -> the MAC as text.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ReceiveLoop;

public class SCLibrary {
    private static final String TAG = "SCLibrary";

    public static int ProfileSendTimeIntervalMs = 100;
    public static int PacketSendTimeIntervalMs = 5;
    public static int EachPacketSendCounts = 1;
    public static int TotalConfigTimeMs = 120000;
    public static int OldModeConfigTimeMs = 120000;
    public static int ProfileSendRounds = 1;

    /** Where the configuration is sent (this machine unless a run points it elsewhere). */
    public static String DeviceHost = "127.0.0.1";
    public static int DevicePort = 8864;
    /** How long softAP_cmd_send waits for each answer. */
    public static int SoftApAnswerTimeoutMs = 3000;

    public Handler TreadMsgHandler;
    public volatile boolean RecvEnable;
    public final NetOps SCNetOps = new NetOps();

    private WifiManager wifiManager;
    private String defaultPin = "";
    private String pin = "";
    private String ssid = "";
    private String bssid = "";
    private String password = "";
    private int ip;
    private int deviceNum = 1;
    private byte[] profile;
    private volatile boolean sending;
    private DatagramSocket socket;
    private DatagramSocket softApSocket;
    private final List<HashMap<String, Object>> connected = new ArrayList<HashMap<String, Object>>();

    /** The UDP side of the library: receives the device's acknowledgements. */
    public class NetOps {
        DatagramPacket last;

        public boolean UDPUnicastRecv() throws IOException {
            DatagramSocket s = socket;
            if (s == null || s.isClosed()) {
                return false;
            }
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (SocketTimeoutException e) {
                return false;
            }
            last = packet;
            return true;
        }
    }

    // ---- session ----

    public int rtk_sc_init() {
        connected.clear();
        return 0;
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    public void rtk_sc_reset() {
        rtk_sc_stop();
        synchronized (connected) {
            connected.clear();
        }
        profile = null;
    }

    public void rtk_sc_set_default_pin(String pin) {
        defaultPin = pin == null ? "" : pin;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin == null ? "" : pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid == null ? "" : ssid;
    }

    public void rtk_sc_set_bssid(String bssid) {
        this.bssid = bssid == null ? "" : bssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password == null ? "" : password;
    }

    public void rtk_sc_set_ip(int ip) {
        this.ip = ip;
    }

    public void rtk_sc_set_deviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public int rtk_sc_build_profile() {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
            json.put("bssid", bssid);
            json.put("password", password);
            json.put("pin", pin.length() > 0 ? pin : defaultPin);
            json.put("ip", ip);
            json.put("deviceNum", deviceNum);
        } catch (JSONException e) {
            return -1;
        }
        profile = ("sc:" + json.toString()).getBytes(StandardCharsets.UTF_8);
        return 0;
    }

    /** Sends the profile every ProfileSendTimeIntervalMs until acknowledged, stopped or TotalConfigTimeMs. */
    public int rtk_sc_start() {
        if (profile == null) {
            rtk_sc_build_profile();
        }
        try {
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket();
                socket.setSoTimeout(200);
            }
        } catch (IOException e) {
            Log.e(TAG, "socket: " + e);
            return -1;
        }
        final byte[] data = profile;
        final DatagramSocket s = socket;
        sending = true;
        RecvEnable = true;
        new Thread(new ReceiveLoop(this), "SCLibrary-recv").start();
        new Thread("SCLibrary-send") {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + TotalConfigTimeMs;
                try {
                    InetAddress target = InetAddress.getByName(DeviceHost);
                    while (sending && System.currentTimeMillis() < end) {
                        for (int i = 0; i < Math.max(EachPacketSendCounts, 1) && sending; i++) {
                            s.send(new DatagramPacket(data, data.length, target, DevicePort));
                            sleep(Math.max(PacketSendTimeIntervalMs, 0));
                        }
                        sleep(Math.max(ProfileSendTimeIntervalMs, 20));
                    }
                } catch (IOException e) {
                    Log.d(TAG, "send: " + e);
                } catch (InterruptedException e) {
                    Log.d(TAG, "send interrupted");
                }
                sending = false;
            }
        }.start();
        return 0;
    }

    public void rtk_sc_stop() {
        sending = false;
        RecvEnable = false;
    }

    /** Parses the last packet; an acknowledgement adds the device and sends message 0. */
    public void RtkSCParseResult() throws JSONException {
        DatagramPacket packet = SCNetOps.last;
        if (packet == null) {
            return;
        }
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        if (!text.startsWith("sc_ack:")) {
            return;
        }
        JSONObject ack = new JSONObject(text.substring("sc_ack:".length()));
        HashMap<String, Object> sta = new HashMap<String, Object>();
        sta.put("IP", packet.getAddress().getHostAddress());
        sta.put("Name", ack.optString("Name"));
        sta.put("MAC", ack.optString("MAC"));
        synchronized (connected) {
            for (HashMap<String, Object> known : connected) {
                if (known.get("IP").equals(sta.get("IP"))) {
                    return;
                }
            }
            connected.add(sta);
        }
        sending = false;
        Handler handler = TreadMsgHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rtk_sc_get_connected_sta_info(List list) {
        synchronized (connected) {
            for (HashMap<String, Object> sta : connected) {
                list.add(new HashMap<String, Object>(sta));
            }
        }
    }

    // ---- Wi-Fi ----

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 1 disabled, 2 enabling, 3 enabled (WifiManager's states). */
    public int WifiStatus() {
        return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
    }

    public List<ScanResult> WifiGetScanResults() {
        return wifiManager == null ? new ArrayList<ScanResult>() : wifiManager.getScanResults();
    }

    public int WifiGetIpInt() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public String WifiGetMacStr() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public String getConnectedWifiSSID() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String s = info.getSSID();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    // ---- soft AP ----

    public int SoftAPInit(int deviceNum, int phoneIp, boolean encrypt) {
        this.deviceNum = deviceNum;
        this.ip = phoneIp;
        return 0;
    }

    /**
     * Sends the home Wi-Fi settings to the device's soft AP; returns the device's MAC, or "".
     * After an answer, the session keeps listening: a device that joins the home Wi-Fi and
     * acknowledges through SimpleConfig is then reported as message 0.
     */
    public String softAP_cmd_send(String ssid, String password, String bssid, String pin, int serverIp,
                                  String softApBssid, int mode) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid == null ? "" : ssid);
            json.put("password", password == null ? "" : password);
            json.put("bssid", bssid == null ? "" : bssid);
            json.put("pin", pin == null ? "" : pin);
            json.put("softap_bssid", softApBssid == null ? "" : softApBssid);
            json.put("mode", mode);
        } catch (JSONException e) {
            return "";
        }
        byte[] data = ("softap:" + json.toString()).getBytes(StandardCharsets.UTF_8);
        try {
            InetAddress target = DeviceHost != null ? InetAddress.getByName(DeviceHost) : InetAddress.getByAddress(new byte[]{
                    (byte) serverIp, (byte) (serverIp >> 8), (byte) (serverIp >> 16), (byte) (serverIp >> 24)});
            DatagramSocket s = new DatagramSocket();
            s.setSoTimeout(SoftApAnswerTimeoutMs);
            softApSocket = s;
            for (int tries = 0; tries < 3 && softApSocket == s; tries++) {
                s.send(new DatagramPacket(data, data.length, target, DevicePort));
                byte[] buf = new byte[256];
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String mac = new String(buf, 0, answer.getLength(), StandardCharsets.UTF_8).trim();
                // the same socket now waits for the device's SimpleConfig acknowledgement
                softApSocket = null;
                s.setSoTimeout(200);
                DatagramSocket old = socket;
                socket = s;
                if (old != null) {
                    old.close();
                }
                RecvEnable = true;
                new Thread(new ReceiveLoop(this), "SCLibrary-recv").start();
                return mac;
            }
        } catch (IOException e) {
            Log.d(TAG, "softAP_cmd_send: " + e);
        }
        SoftAP_ss_close();
        return "";
    }

    public void SoftAP_ss_close() {
        DatagramSocket s = softApSocket;
        softApSocket = null;
        if (s != null) {
            s.close();
        }
    }
}
