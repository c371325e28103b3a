package com.telraria.smarthome.common;

/**
 * String checks and MQTT topic parsing. A device topic is "&lt;serial&gt;/&lt;type&gt;", where
 * the type may itself hold slashes ("alarm/smoke").
 */
public class StringUtils {

    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The serial: the text before the first "/" (the whole topic when it has none). */
    public static String getSnFromTopic(String topic) {
        int slash = topic.indexOf('/');
        return slash < 0 ? topic : topic.substring(0, slash);
    }

    /** The type: the text after the first "/" ("" when the topic has none). */
    public static String getTypeStrFromTopic(String topic) {
        int slash = topic.indexOf('/');
        return slash < 0 ? "" : topic.substring(slash + 1);
    }
}
