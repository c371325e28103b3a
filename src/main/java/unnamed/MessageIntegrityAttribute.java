/*
 * Attribute of type MessageIntegrity whose getBytes returns a new empty byte array on each call.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

public class MessageIntegrityAttribute extends AttributeBase {
    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[0];
        return bytes;
    }

    public MessageIntegrityAttribute() {
        super(MessageAttributeType.MessageIntegrity);
    }
}
