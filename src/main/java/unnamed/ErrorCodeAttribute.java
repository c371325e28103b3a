/*
 * Builds and reads the STUN ERROR-CODE attribute. getBytes writes the 4-byte type-and-length
 * header, then the class and number bytes, then the reason padded to a 4-byte boundary. parse
 * reverses this, starting from the value part alone.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

/**
 * The ERROR-CODE attribute: a response code (class * 100 + number) and a reason phrase.
 */
public class ErrorCodeAttribute extends AttributeBase {

    public int responseCode;
    public String reason;

    public ErrorCodeAttribute() {
        super(MessageAttributeType.ErrorCode);
    }

    @Override
    public byte[] getBytes() {
        // The reason is encoded with the platform default charset; a null reason gives an empty
        // phrase.
        byte[] reasonBytes = reason == null ? new byte[0] : reason.getBytes();
        int valueLength = 4 + reasonBytes.length;
        // Pads the value length to a multiple of 4; for example the reason "Bad" (3 bytes) gives
        // 4+3=7, padded to 8, so the array is 12 bytes and the trailing pad byte stays zero.
        if (valueLength % 4 != 0) {
            valueLength += 4 - valueLength % 4;
        }
        byte[] data = new byte[4 + valueLength];
        System.arraycopy(ByteUtil.toTwoBytes(typeToInteger(type)), 0, data, 0, 2);
        System.arraycopy(ByteUtil.toTwoBytes(valueLength), 0, data, 2, 2);
        // Bytes 4 and 5 stay zero; byte 6 holds the class and byte 7 the number, so 401 gives 4
        // and 1.
        data[6] = ByteUtil.toOneByte(responseCode / 100);
        data[7] = ByteUtil.toOneByte(responseCode % 100);
        System.arraycopy(reasonBytes, 0, data, 8, reasonBytes.length);
        return data;
    }

    /** Reads the attribute from its value bytes (the part after the 4-byte header). */
    public static ErrorCodeAttribute parse(byte[] value) throws StringMessageException {
        if (value.length < 4) {
            throw new StringMessageException("Data array too short");
        }
        ErrorCodeAttribute attribute = new ErrorCodeAttribute();
        // Only the low three bits of byte 2 hold the class; byte 3 is the number, read as
        // unsigned.
        int errorClass = value[2] & 0x07;
        int number = value[3] & 0xff;
        attribute.responseCode = errorClass * 100 + number;
        // trim() removes the zero padding and any surrounding spaces from the reason.
        attribute.reason = new String(value, 4, value.length - 4).trim();
        return attribute;
    }
}
