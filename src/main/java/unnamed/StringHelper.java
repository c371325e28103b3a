/*
 * Static helpers with no state; the private constructor keeps the class from being instantiated.
 * Several methods are plain aliases of one another, so callers may use any of them: the builder
 * starters all delegate to builder, the two substring forms share cutEnds, and the log helpers
 * differ only in log level. The preference helpers build their key by joining the device id and
 * the suffix with no separator.
 */
package unnamed;

import android.content.Context;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.SharedPreferencesUtils;

/**
 * String building helpers the app uses everywhere: concatenation, StringBuilder starters, cutting
 * the quotes off an SSID, per-device preference keys (device id + suffix) and short log lines.
 */
public class StringHelper {

    private StringHelper() {
    }

    // ---- concatenation ----

    public static String concat(String first, String second) {
        // Java string concatenation turns a null argument into the text "null" rather than
        // throwing.
        return first + second;
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        // The caller's builder keeps the appended text, so reusing the same builder accumulates
        // across calls.
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder concat(String first, StringBuilder middle, String last) {
        // The cast selects the CharSequence overload of append; a null middle is appended as
        // "null".
        return new StringBuilder(first).append((CharSequence) middle).append(last);
    }

    public static String concatInt(String first, int value) {
        return first + value;
    }

    public static String appendAll(StringBuilder builder, String... parts) {
        // With no parts, the builder's current contents are returned unchanged.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String join(String first, String separator, String last) {
        return first + separator + last;
    }

    public static String join(StringBuilder builder, String separator, String last) {
        return builder.append(separator).append(last).toString();
    }

    // ---- StringBuilder starters ----

    public static StringBuilder builder(String start) {
        // String.valueOf turns a null start into the text "null", where new StringBuilder(null)
        // would throw a NullPointerException.
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    public static StringBuilder create(String start) {
        return builder(start);
    }

    public static StringBuilder prefixedBuilder(String prefix) {
        return builder(prefix);
    }

    public static StringBuilder builderOf(String start) {
        return builder(start);
    }

    public static StringBuilder builderOf(String start, String next) {
        return builder(start).append(next);
    }

    public static StringBuilder builderWith(String start, String next) {
        return builder(start).append(next);
    }

    /** The text without its first {@code head} and last {@code tail} characters. */
    public static String cutEnds(String text, int head, int tail) {
        // For example, cutEnds("\"home\"", 1, 1) takes substring(1, 5) and gives home. If head
        // plus tail is greater than the length, it throws StringIndexOutOfBoundsException.
        return text.substring(head, text.length() - tail);
    }

    /** The text without its first {@code head} and last {@code tail} characters. */
    public static String substring(String text, int head, int tail) {
        return cutEnds(text, head, tail);
    }

    // ---- per-device settings: the key is the device id followed by the suffix ----

    public static String getString(String deviceId, String suffix) {
        // Because the key has no separator, device "ab" with suffix "c" and device "a" with suffix
        // "bc" both read the same key, abc.
        return AppConfig.get(deviceId + suffix);
    }

    public static int getInt(String deviceId, String suffix, Context context, int defValue) {
        return SharedPreferencesUtils.getInt(context, deviceId + suffix, defValue);
    }

    public static void putInt(String deviceId, String suffix, Context context, int value) {
        // Uses the same key form as getInt, so a value stored here is looked up there with the
        // same device id and suffix.
        SharedPreferencesUtils.putInt(context, deviceId + suffix, value);
    }

    // ---- logging: message + value under the tag ----

    public static void log(String message, String value, String tag) {
        // The value follows the message directly, with no separator, and is logged at info level;
        // logDebug and logMessage log the same text at debug level.
        android.util.Log.i(tag, message + value);
    }

    public static void logConcat(String message, String value, String tag) {
        android.util.Log.i(tag, message + value);
    }

    public static void logDebug(String message, String value, String tag) {
        android.util.Log.d(tag, message + value);
    }

    public static void logMessage(String message, String value, String tag) {
        android.util.Log.d(tag, message + value);
    }

    /** The current time in milliseconds. */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
