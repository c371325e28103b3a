/*
 * A STUN password attribute from jstun. Its bytes are the attribute type in two bytes, the padded
 * length in two bytes, then the password's default-charset bytes, zero-filled to a multiple of
 * four.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

public class PasswordPacket extends AttributeBase {
    public String password;

    public PasswordPacket()
    {
        super(MessageAttributeType.Password);
    }

    @Override
    public byte[] getBytes() {
        // the password is padded to a multiple of four bytes behind a 4-byte header
        int n = password.getBytes().length;
        // Example: a 5-byte password gives n = 8 and a 12-byte array, and the length field holds
        // 8, not 5.
        if(n%4!=0){
            n += (4-n%4);
        }

        byte[] arrayOfByte = new byte[n+4];

        // Only the first two bytes of each converted integer are copied into the header.
        System.arraycopy(ByteUtil.intToBytes(AttributeBase
                .typeToInteger(type)), 0, arrayOfByte, 0, 2);
        System.arraycopy(ByteUtil.intToBytes(arrayOfByte.length-4),
                0, arrayOfByte, 2, 2);
        byte[] passwordBytes = password.getBytes();
        System.arraycopy(passwordBytes, 0, arrayOfByte, 4,
                passwordBytes.length);
        return arrayOfByte;
    }
}
