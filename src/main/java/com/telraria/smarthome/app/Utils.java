package com.telraria.smarthome.app;

import android.content.Context;
import android.os.Debug;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers used across the app: streams, screen size, the phone's Wi-Fi MAC, byte order and
 * file checksums.
 */
public class Utils {

    private Utils() {
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        return outStream.toByteArray();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Height of the system status bar in pixels, 0 if the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The Wi-Fi interface's MAC as 12 upper-case hex digits without separators (another
     * interface's when there is no wlan0), or "" when none can be read.
     */
    public static String getMAC() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String fallback = "";
            for (NetworkInterface networkInterface : interfaces) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length != 6 || networkInterface.isLoopback()) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(String.format("%02X", b & 0xFF));
                }
                if ("wlan0".equals(networkInterface.getName())) {
                    return mac.toString();
                }
                if (fallback.isEmpty()) {
                    fallback = mac.toString();
                }
            }
            return fallback;
        } catch (Exception e) {
            return "";
        }
    }

    /** The int as 4 bytes, most significant first. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value >> 24),
                (byte) (value >> 16),
                (byte) (value >> 8),
                (byte) value};
    }

    /** MD5 of the file's content as 32 lower-case hex digits, or "" when it cannot be read. */
    public static String getMd5(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns on the developer mode (AppConfig.debugMode) while a debugger is attached; a mode set
     * by hand stays on.
     */
    public static void checkAppDebug() {
        if (Debug.isDebuggerConnected()) {
            AppConfig.setDebugMode(true);
        }
    }
}
