package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

/**
 * The address attributes of STUN (MAPPED-, RESPONSE-, CHANGED-, SOURCE-ADDRESS, REFLECTED-FROM):
 * an IPv4 family byte, a port and four address bytes.
 */
public class AddressAttributeBase extends AttributeBase {

    public int port;
    public IpAddress address;

    public AddressAttributeBase(MessageAttributeType type) {
        super(type);
    }

    @Override
    public byte[] getBytes() {
        byte[] data = new byte[12];
        System.arraycopy(ByteUtil.toTwoBytes(typeToInteger(type)), 0, data, 0, 2);
        System.arraycopy(ByteUtil.toTwoBytes(8), 0, data, 2, 2);
        data[5] = ByteUtil.toOneByte(0x01);
        System.arraycopy(ByteUtil.toTwoBytes(port), 0, data, 6, 2);
        System.arraycopy(address.toBytes(), 0, data, 8, 4);
        return data;
    }

    /** Fills the attribute from its value bytes (the part after the 4-byte header). */
    public static AddressAttributeBase parse(AddressAttributeBase attribute, byte[] value)
            throws StringMessageException {
        if (value.length < 8) {
            throw new StringMessageException("Data array too short");
        }
        if ((value[1] & 0xff) != 0x01) {
            throw new StringMessageException("Family " + (value[1] & 0xff) + " is not supported");
        }
        attribute.port = ByteUtil.twoBytesToInt(value, 2);
        try {
            attribute.address = new IpAddress(value[4] & 0xff, value[5] & 0xff,
                    value[6] & 0xff, value[7] & 0xff);
        } catch (AppException3 e) {
            throw new StringMessageException("Parsing error");
        }
        return attribute;
    }
}
