package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

public class UsernameAttribute extends AttributeBase {

    public String username;

    public UsernameAttribute() {
        super(MessageAttributeType.Username);
    }

    @Override
    public byte[] getBytes() {
        byte[] usernameBytes = username.getBytes();
        int length = usernameBytes.length;
        // the value is padded up to a multiple of 4 bytes
        int needAppendCount = length % 4;
        // For example, a 5-byte name gives 5 % 4 = 1, so the value takes 8 bytes. Padding
        // bytes stay zero.
        int attrLength;
        if (needAppendCount != 0)
            attrLength = length + (4 - needAppendCount);
        else
            attrLength = length;
        // The header is a 2-byte type followed by a 2-byte length. The length field holds the
        // padded value length.
        int totalHeaderLength = 4;
        byte[] packetAttr = new byte[totalHeaderLength + attrLength];
        byte[] packetAttrType = ByteUtil.toTwoBytes(AttributeBase.typeToInteger(this.type));
        System.arraycopy(packetAttrType, 0, packetAttr, 0, 2);
        byte[] packetLength = ByteUtil.toTwoBytes(attrLength);
        System.arraycopy(packetLength, 0, packetAttr, 2, 2);
        System.arraycopy(usernameBytes, 0, packetAttr, totalHeaderLength, usernameBytes.length);
        return packetAttr;
    }
}
