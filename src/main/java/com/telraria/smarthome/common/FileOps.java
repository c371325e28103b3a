package com.telraria.smarthome.common;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppSettings;

/**
 * File deletion helpers, and the saved Wi-Fi passwords of the add-device flow: one line per SSID
 * in a file under the app folder, each password AES-encrypted with a key made from the phone's
 * MAC and a random secret kept in the app's preferences (SetKey). ParseSsidPasswdFile puts the
 * password saved for an SSID into AppSettings.token; UpdateSsidPasswdFile saves the connected SSID
 * (AppSettings.serverUrl) with its password (AppSettings.deviceId).
 */
public class FileOps {

    private static final String SSID_PASSWD_FILE = "wifi_passwd.dat";

    private static final String SSID_PASSWD_SECRET = "wifi_passwd_secret";

    private byte[] key;

    /** Deletes every file under the folder (sub-folders emptied and removed); the folder stays. */
    public static void delAllFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** The key for the saved passwords, made from the phone's MAC and this install's secret. */
    public void SetKey(String mac) {
        try {
            String secret = SharedPreferencesUtils.getString(AppContext.mAppContext, SSID_PASSWD_SECRET, null);
            if (secret == null) {
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                secret = toHex(random);
                SharedPreferencesUtils.putString(AppContext.mAppContext, SSID_PASSWD_SECRET, secret);
            }
            key = MessageDigest.getInstance("MD5").digest((secret + mac).getBytes("UTF-8"));
        } catch (Exception e) {
            key = null;
        }
    }

    /** Sets AppSettings.token to the password saved for the SSID, or null when there is none. */
    public void ParseSsidPasswdFile(String ssid) {
        AppSettings.token = read().get(ssid);
    }

    /** Saves the connected SSID with its password, replacing an older entry for that SSID. */
    public void UpdateSsidPasswdFile() {
        if (AppSettings.serverUrl == null || AppSettings.deviceId == null) {
            return;
        }
        Map<String, String> saved = read();
        saved.put(AppSettings.serverUrl, AppSettings.deviceId);
        write(saved);
    }

    private File file() {
        return new File(AppConfig.DEFAULT_APP_ROOT_PATH, SSID_PASSWD_FILE);
    }

    private Map<String, String> read() {
        Map<String, String> saved = new LinkedHashMap<>();
        File file = file();
        if (key == null || !file.exists()) {
            return saved;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab <= 0) {
                    continue;
                }
                String ssid = new String(fromHex(line.substring(0, tab)), "UTF-8");
                byte[] password = crypt(Cipher.DECRYPT_MODE, fromHex(line.substring(tab + 1)));
                if (password != null) {
                    saved.put(ssid, new String(password, "UTF-8"));
                }
            }
        } catch (Exception e) {
            android.util.Log.e("FileOps", "read " + file + ": " + e);
        }
        return saved;
    }

    private void write(Map<String, String> saved) {
        File file = file();
        if (key == null || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (Map.Entry<String, String> entry : saved.entrySet()) {
                byte[] password = crypt(Cipher.ENCRYPT_MODE, entry.getValue().getBytes("UTF-8"));
                if (password != null) {
                    writer.write(toHex(entry.getKey().getBytes("UTF-8")) + "\t" + toHex(password) + "\n");
                }
            }
        } catch (Exception e) {
            android.util.Log.e("FileOps", "write " + file + ": " + e);
        }
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
