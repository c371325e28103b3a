package unnamed;

/**
 * Byte helpers of the STUN attributes: big-endian encoding of small integers into the one- and
 * two-byte fields of the STUN header and attributes.
 */
public class ByteUtil {

    /** The low eight bits of the value as one byte. */
    public static byte toOneByte(int value) {
        return (byte) (value & 0xff);
    }

    /** Same as {@link #toOneByte(int)}: one octet of an address. */
    public static byte toByte(int value) {
        return toOneByte(value);
    }

    /** The low sixteen bits of the value as two bytes, big-endian. */
    public static byte[] toTwoBytes(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >>> 8) & 0xff);
        result[1] = (byte) (value & 0xff);
        return result;
    }

    /** Same as {@link #toTwoBytes(int)}: the two-byte type and length fields of an attribute. */
    public static byte[] intToBytes(int value) {
        return toTwoBytes(value);
    }

    /** Two big-endian bytes at the offset, as an unsigned value. */
    public static int twoBytesToInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /** Pull-to-refresh check of the message list: true when the list is at its top (see BitStreamHelper). */
    public static boolean canScrollUp(android.view.View content) {
        return BitStreamHelper.canRefresh(content);
    }

    /** An http URL on the given host with the given path, e.g. ("h.example", "a/b") gives "http://h.example/a/b". */
    public static String buildUrl(String host, String path) {
        return "http://" + host + "/" + path;
    }

    /** The WeChat API the entry activities use (a stand-in, stubs/src/unnamed/WxApiImpl). */
    public static IWxApi createWxApi(android.content.Context context, String appId) {
        return new WxApiImpl(context, appId);
    }

    /** The WeChat API used for paying (a stand-in, stubs/src/unnamed/WechatApiImpl). */
    public static IWechatApi createWxApi(android.content.Context context, String appId, boolean checkSignature) {
        return new WechatApiImpl(context, appId);
    }
    /**
     * Whether the list is scrolled to its very top (empty, or the first row at position 0 with its
     * top at the list's top padding), so a pull gesture may start a refresh.
     */
    public static boolean isListTop(android.widget.ListView list) {
        if (list == null) {
            return false;
        }
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
