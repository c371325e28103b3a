package com.telraria.smarthome.common;

import java.util.Arrays;

/**
 * Byte-array helpers for the device frames: integers read in either byte order, hex text for the
 * logs, and equality.
 */
public class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    /** {@code length} bytes from {@code offset} as upper-case hex pairs separated by spaces. */
    public static String byteArray2String(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int end = Math.min(bytes.length, offset + length);
        for (int i = Math.max(0, offset); i < end; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /** {@code length} bytes from {@code offset} as an unsigned number, most significant first. */
    public static int byteArrayToInt(byte[] bytes, int offset, int length) {
        return byteArrayToInt(bytes, offset, length, true);
    }

    /**
     * {@code length} bytes from {@code offset} as an unsigned number: most significant byte first
     * when {@code bigEndian}, least significant first otherwise.
     */
    public static int byteArrayToInt(byte[] bytes, int offset, int length, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[offset + (bigEndian ? i : length - 1 - i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /** {@code length} bytes from {@code offset}, least significant first (little-endian). */
    public static int byteArrayToIntSmallEnd(byte[] bytes, int offset, int length) {
        return byteArrayToInt(bytes, offset, length, false);
    }

    public static boolean IF_TWO_BYTEARRAY_EQUAL(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }
}
