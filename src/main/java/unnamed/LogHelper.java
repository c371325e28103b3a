package unnamed;

import com.telraria.smarthome.common.Log;

/** Log shorthands: the message is built from two parts. */
public class LogHelper {
    public static void debugConcat(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }
}
