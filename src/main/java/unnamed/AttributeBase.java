package unnamed;

import de.javawi.jstun.attribute.MessageAttribute;
import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

/**
 * Base of the STUN message attributes (RFC 3489): each attribute knows its type and writes itself
 * as a 2-byte type, a 2-byte length and its value.
 */
public abstract class AttributeBase {

    public MessageAttributeType type;

    public AttributeBase(MessageAttributeType type) {
        this.type = type;
    }

    /** The attribute as it goes on the wire, header included. */
    public abstract byte[] getBytes();

    /** The wire number of an attribute type (JSTUN's own table). */
    public static int typeToInteger(MessageAttributeType type) {
        return MessageAttribute.typeToInteger(type);
    }
}
