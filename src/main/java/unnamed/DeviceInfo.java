/*
 * Gathers device, app and environment details and writes them as short-keyed entries into a
 * JsonObject. The constructor fills the fields, reusing values already cached in static
 * DeviceHelper fields (display metrics, root flag, SD card, sensor and internal storage figures)
 * and storing newly computed ones back there, so later instances skip those probes. addParams then
 * copies the fields plus live Build values into the object, and whether a thread is passed picks
 * one of two extra field sets. Most probe failures are caught and logged, leaving the affected
 * field null.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    /**
     * Fixed value written as "sv"; unlike the Build-based fields below it does not come from the
     * device.
     */
    public String sdkVersion = "2.0.4"; // SDK版本
    public int sdkInt = Build.VERSION.SDK_INT; // SDKINT
    public String model = Build.MODEL; // 型号
    public String manufacturer = Build.MANUFACTURER; // 制造商
    public String language = Locale.getDefault().getLanguage(); // 语言

    /**
     * 1 when RootChecker.isRooted returned true, otherwise 0; written as "jb" only when nonzero.
     */
    public int jailbroken;
    public String packageName;
    public String appVersion;
    public DisplayMetrics displayMetrics;
    public String deviceId;
    public String operator; // 移动运营商
    public String timeZone; // 时区
    /**
     * Formatted as "available/total" in units of 1,000,000 bytes; stays null when the permission
     * is missing, storage is not mounted or the probe throws.
     */
    public String sdCardInfo; // SD卡
    public String channel; // 渠道
    public Context context;
    /**
     * Comma-separated sensor type numbers; left null below API level 14.
     */
    public String sensorTypes;
    public String cpuInfo;
    public String ramInfo;
    public String romInfo;

    public DeviceInfo(Context context, DeviceConfig config) {
        this.context = null;
        this.sensorTypes = null;
        this.cpuInfo = null;
        this.ramInfo = null;
        this.romInfo = null;
        this.jailbroken = 0;
        this.packageName = null;
        this.channel = null;
        // Keeps the application context rather than the caller's, and every later system service
        // lookup here goes through it.
        this.context = context.getApplicationContext();
        // Display metrics are measured once and kept in DeviceHelper, so later instances share the
        // same object.
        if (DeviceHelper.displayMetrics == null) {
            DeviceHelper.displayMetrics = new DisplayMetrics();
            ((WindowManager) this.context.getApplicationContext().getSystemService("window")).getDefaultDisplay()
                    .getMetrics(DeviceHelper.displayMetrics);
        }
        this.displayMetrics = DeviceHelper.displayMetrics;
        this.appVersion = DeviceHelper.getAppVersion(this.context);
        this.deviceId = Config.getDeviceId();
        this.operator = DeviceHelper.getOperator(this.context);
        this.timeZone = TimeZone.getDefault().getID();
        int jailBroken = DeviceHelper.jailBroken;
        // -1 marks the root check as not yet done; the flag is set to 0 before checking, so a
        // throwing check still leaves 0 cached and this constructor does not repeat the check.
        if (jailBroken == -1) {
            DeviceHelper.jailBroken = 0;
            try {
                if (RootChecker.isRooted()) {
                    DeviceHelper.jailBroken = 1;
                }
            } catch (Throwable e) {
                SdkLogger logger = DeviceHelper.logger;
                if (logger.debugEnabled) {
                    logger.error(e);
                }
            }
            jailBroken = DeviceHelper.jailBroken;
        }
        this.jailbroken = jailBroken;
        // SD卡信息: 可用MB/总MB
        String sdCardInfo = null;
        // A cached non-empty value wins; a denied or failed probe caches nothing, so the next
        // instance tries again.
        if (DeviceHelper.isNotEmpty(DeviceHelper.sdCardInfo)) {
            sdCardInfo = DeviceHelper.sdCardInfo;
        } else {
            try {
                if (JsonHelper.hasPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    String externalStorageState = Environment.getExternalStorageState();
                    if (externalStorageState != null && externalStorageState.equals("mounted")) {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        if (path != null) {
                            StatFs fs = new StatFs(path);
                            // The long cast before multiplying keeps block count times block size
                            // from overflowing int: 2,000,000 blocks of 4096 bytes give
                            // 8,192,000,000 bytes, shown as 8192.
                            long total = (long) fs.getBlockCount() * fs.getBlockSize() / 1000000L;
                            sdCardInfo = DeviceHelper.sdCardInfo = String.valueOf((long) fs.getAvailableBlocks() * fs.getBlockSize() / 1000000L)
                                    + "/" + String.valueOf(total);
                        }
                    }
                } else {
                    DeviceHelper.logger.warn("can not get the permission of android.permission.WRITE_EXTERNAL_STORAGE");
                }
            } catch (Throwable e) {
                SdkLogger logger = DeviceHelper.logger;
                if (logger.debugEnabled) {
                    logger.error(e);
                }
            }
        }
        this.sdCardInfo = sdCardInfo;
        this.packageName = this.context.getPackageName();
        // Sensor types are gathered only on API 14 or later and cached like the SD figures.
        if (this.sdkInt >= 14) {
            if (!DeviceHelper.isNotEmpty(DeviceHelper.sensorTypes)) {
                try {
                    SensorManager sensorManager = (SensorManager) this.context.getSystemService("sensor");
                    if (sensorManager != null) {
                        // -1 is Sensor.TYPE_ALL, selecting every sensor; three sensors of types 1,
                        // 4 and 2 give "1,4,2".
                        List<Sensor> sensorList = sensorManager.getSensorList(-1);
                        if (sensorList != null) {
                            StringBuilder builder = new StringBuilder(sensorList.size() * 10);
                            for (int i = 0; i < sensorList.size(); i++) {
                                builder.append(sensorList.get(i).getType());
                                if (i != sensorList.size() - 1) {
                                    builder.append(",");
                                }
                            }
                            DeviceHelper.sensorTypes = builder.toString();
                        }
                    }
                } catch (Throwable e) {
                    SdkLogger logger = DeviceHelper.logger;
                    if (logger.debugEnabled) {
                        logger.error(e);
                    }
                }
            }
            this.sensorTypes = DeviceHelper.sensorTypes;
        }
        this.cpuInfo = DeviceHelper.getCpuInfo(this.context).toString();
        this.ramInfo = DeviceHelper.getRamInfo(this.context);
        // 内部存储信息: 可用MB/总MB
        String romInfo;
        // Internal storage is figured like the SD card, available/total in MB, but with no
        // permission check and no catch, so a StatFs failure leaves the constructor as an
        // exception; blockSize is already long, so the product stays in long.
        if (DeviceHelper.isNotEmpty(DeviceHelper.romInfo)) {
            romInfo = DeviceHelper.romInfo;
        } else {
            File dataDirectory = Environment.getDataDirectory();
            StatFs fs = new StatFs(dataDirectory.getPath());
            long blockSize = fs.getBlockSize();
            long total = fs.getBlockCount() * blockSize / 1000000L;
            File dataDirectory1 = Environment.getDataDirectory();
            StatFs fs1 = new StatFs(dataDirectory1.getPath());
            romInfo = String.valueOf((long) fs1.getBlockSize() * fs1.getAvailableBlocks() / 1000000L) + "/"
                    + String.valueOf(total);
            DeviceHelper.romInfo = romInfo;
        }
        this.romInfo = romInfo;
        this.channel = DeviceHelper.getChannel(this.context);
    }

    /**
     * A null thread adds screen, Wi-Fi and sensor entries; a non-null thread adds its name,
     * account ids, free RAM and storage figures and the user id instead. The common keys after the
     * branch are written in both cases.
     */
    public void addParams(final JsonObject jsonObject, final Thread thread) {
        if (thread == null) {
            if (this.displayMetrics != null) {
                // Values look like "1080*1920" for "sr" and "480.0*480.0" for "dpi".
                jsonObject.put("sr", (Object) (this.displayMetrics.widthPixels + "*" + this.displayMetrics.heightPixels));
                jsonObject.put("dpi", (Object) (this.displayMetrics.xdpi + "*" + this.displayMetrics.ydpi));
            }
            if (NetworkConfigHelper.getNetworkConfig(this.context).type == 1) {//wifi
                final JsonObject wifiInfoObj = new JsonObject();
                String bssid;
                // BSSID and SSID are read in separate try blocks, so a failure on one does not
                // stop the other; a failed read is logged and leaves null.
                try {
                    WifiInfo info = JsonHelper.getWifiInfo(this.context);
                    if (info != null) {
                        bssid = info.getBSSID();
                    } else {
                        bssid = null;
                    }
                } catch (Throwable e) {
                    Log.e("MtaSDK", "encode error", e);
                    bssid = null;
                }
                JsonHelper.putString(wifiInfoObj, "bs", bssid);
                String ssid = null;
                try {
                    WifiInfo info = JsonHelper.getWifiInfo(this.context);
                    if (info != null) {
                        ssid = info.getSSID();
                    }
                } catch (Throwable e) {
                    Log.e("MtaSDK", "encode error", e);
                }
                JsonHelper.putString(wifiInfoObj, "ss", ssid);
                // "wf" holds the nested object as a string and is added only when wifiInfoObj
                // received at least one entry.
                if (wifiInfoObj.size() > 0) {
                    JsonHelper.putString(jsonObject, "wf", wifiInfoObj.toString());
                }
            }
            JsonHelper.putString(jsonObject, "sen", this.sensorTypes);
        } else {
            JsonHelper.putString(jsonObject, "thn", thread.getName());
            JsonHelper.putString(jsonObject, "qq", Config.getQqId(this.context));
            JsonHelper.putString(jsonObject, "cui", Config.getCuiId(this.context));
            // Only a value that splits into exactly two parts on "/" yields its first part.
            if (DeviceHelper.isNotEmpty(this.ramInfo) && this.ramInfo.split("/").length == 2) {
                JsonHelper.putString(jsonObject, "fram", this.ramInfo.split("/")[0]);
            }
            // With romInfo "1200/16000", "from" gets "1200", the available figure.
            if (DeviceHelper.isNotEmpty(this.romInfo) && this.romInfo.split("/").length == 2) {
                JsonHelper.putString(jsonObject, "from", this.romInfo.split("/")[0]);
            }
            if (ServiceManager.getInstance(this.context).getUserInfo(this.context) != null) {
                jsonObject.put("ui", (Object) ServiceManager.getInstance(this.context).getUserInfo(this.context).uid);
            }
            JsonHelper.putString(jsonObject, "mid", Config.getMid(this.context));
        }
        JsonHelper.putString(jsonObject, "pcn", DeviceHelper.getPackageName(this.context));
        JsonHelper.putString(jsonObject, "osn", Build.VERSION.RELEASE);
        JsonHelper.putString(jsonObject, "av", this.appVersion);
        JsonHelper.putString(jsonObject, "ch", this.deviceId);
        JsonHelper.putString(jsonObject, "mf", this.manufacturer);
        JsonHelper.putString(jsonObject, "sv", this.sdkVersion);
        JsonHelper.putString(jsonObject, "osd", Build.DISPLAY);
        JsonHelper.putString(jsonObject, "prod", Build.PRODUCT);
        JsonHelper.putString(jsonObject, "tags", Build.TAGS);
        JsonHelper.putString(jsonObject, "id", Build.ID);
        JsonHelper.putString(jsonObject, "fng", Build.FINGERPRINT);
        JsonHelper.putString(jsonObject, "lch", this.channel);
        JsonHelper.putString(jsonObject, "ov", Integer.toString(this.sdkInt));
        jsonObject.putInt("os", 1);
        JsonHelper.putString(jsonObject, "op", this.operator);
        JsonHelper.putString(jsonObject, "lg", this.language);
        JsonHelper.putString(jsonObject, "md", this.model);
        JsonHelper.putString(jsonObject, "tz", this.timeZone);
        // A zero flag is left out rather than sent.
        if (this.jailbroken != 0) {
            jsonObject.putInt("jb", this.jailbroken);
        }
        JsonHelper.putString(jsonObject, "sd", this.sdCardInfo);
        JsonHelper.putString(jsonObject, "apn", this.packageName);
        JsonHelper.putString(jsonObject, "cpu", this.cpuInfo);
        JsonHelper.putString(jsonObject, "abi", Build.CPU_ABI);
        JsonHelper.putString(jsonObject, "abi2", Build.CPU_ABI2);
        JsonHelper.putString(jsonObject, "ram", this.ramInfo);
        JsonHelper.putString(jsonObject, "rom", this.romInfo);
    }
}
