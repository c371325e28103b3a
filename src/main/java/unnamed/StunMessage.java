/*
 * Builds and parses STUN messages. toBytes writes the type, the total attribute length, the
 * 16-byte id and then each attribute's bytes, in the attribute map's key order. Reading takes two
 * calls: fromBytes decodes the header, then parseAttributes on the same array fills the map. A
 * message produced by fromBytes alone has an empty attribute map.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttribute;
import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import de.javawi.jstun.header.MessageHeader;
import de.javawi.jstun.header.MessageHeaderInterface.MessageHeaderType;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * A STUN message (RFC 3489): a 20-byte header (type, length of the attributes, 16-byte
 * transaction id) followed by the attributes, which are read into the app's attribute classes.
 */
public class StunMessage {

    public static final int HEADER_LENGTH = 20;

    public MessageHeaderType type;

    /**
     * Holds 16 zero bytes until generateTransactionId fills it or fromBytes copies it from
     * received data.
     */
    public byte[] id = new byte[16];

    /**
     * The TreeMap holds at most one attribute per type, sorted by enum order, and that order fixes
     * the write order in toBytes. A second attribute of the same type replaces the first.
     */
    public Map<MessageAttributeType, AttributeBase> attributes = new TreeMap<MessageAttributeType, AttributeBase>();

    public StunMessage() {
    }

    public StunMessage(MessageHeaderType type) {
        this.type = type;
    }

    public void generateTransactionId() {
        // A new SecureRandom is created on each call, and it overwrites the existing array in
        // place, so the id reference stays the same.
        new SecureRandom().nextBytes(id);
    }

    public AttributeBase getAttribute(MessageAttributeType attributeType) {
        return attributes.get(attributeType);
    }

    /** True when both messages carry the same transaction id (a response and its request). */
    public boolean matches(StunMessage other) {
        return Arrays.equals(id, other.id);
    }

    public byte[] toBytes() {
        // The length field counts attribute bytes only, not the 20-byte header. For example,
        // attributes of 12 and 8 bytes give a length of 20 and a 40-byte array.
        int length = 0;
        for (AttributeBase attribute : attributes.values()) {
            // getBytes is called twice per attribute, here and again when copying, so each call
            // must return the same bytes for the offsets to line up.
            length += attribute.getBytes().length;
        }
        byte[] data = new byte[HEADER_LENGTH + length];
        System.arraycopy(ByteUtil.toTwoBytes(MessageHeader.typeToInteger(type)), 0, data, 0, 2);
        System.arraycopy(ByteUtil.toTwoBytes(length), 0, data, 2, 2);
        // Bytes 4 to 19 hold the transaction id, right after the 2-byte type and the 2-byte
        // length.
        System.arraycopy(id, 0, data, 4, 16);
        int offset = HEADER_LENGTH;
        for (AttributeBase attribute : attributes.values()) {
            byte[] attributeBytes = attribute.getBytes();
            System.arraycopy(attributeBytes, 0, data, offset, attributeBytes.length);
            offset += attributeBytes.length;
        }
        return data;
    }

    /** Reads the header: the message type and the transaction id. */
    public static StunMessage fromBytes(byte[] data) throws ServerException {
        // Only the header size is checked here; the length field is not compared with the array.
        if (data.length < HEADER_LENGTH) {
            throw new ServerException("Data array too short");
        }
        int typeValue = ByteUtil.twoBytesToInt(data, 0);
        StunMessage message = new StunMessage();
        // Every header type is compared against the value, and one that matches none leaves type
        // null, which fails just below.
        for (MessageHeaderType headerType : MessageHeaderType.values()) {
            if (MessageHeader.typeToInteger(headerType) == typeValue) {
                message.type = headerType;
            }
        }
        if (message.type == null) {
            throw new ServerException("Message type " + typeValue + " is not supported");
        }
        // The length field at bytes 2 and 3 is skipped here; parseAttributes reads it again from
        // the same array.
        System.arraycopy(data, 4, message.id, 0, 16);
        return message;
    }

    /**
     * Reads the attributes behind the header, as far as the header's length field says. Optional
     * attributes (types above 0x7fff) and the ones the app never reads are skipped; an unknown
     * mandatory attribute or a malformed one fails the message.
     */
    public void parseAttributes(byte[] data) throws ServerException {
        // For example, a length field of 24 gives an end of 44. A 44-byte array passes, while a
        // 40-byte array fails with "Message length exceeds the data".
        int end = HEADER_LENGTH + ByteUtil.twoBytesToInt(data, 2);
        if (end > data.length) {
            throw new ServerException("Message length exceeds the data");
        }
        int offset = HEADER_LENGTH;
        while (offset < end) {
            // Each attribute begins with a 4-byte header: the type in its first two bytes and the
            // value length in the next two.
            if (offset + 4 > end) {
                throw new ServerException("Attribute header exceeds the message");
            }
            int attributeType = ByteUtil.twoBytesToInt(data, offset);
            int attributeLength = ByteUtil.twoBytesToInt(data, offset + 2);
            if (offset + 4 + attributeLength > end) {
                throw new ServerException("Attribute length exceeds the message");
            }
            byte[] value = Arrays.copyOfRange(data, offset + 4, offset + 4 + attributeLength);
            AttributeBase attribute = parseAttribute(attributeType, value);
            if (attribute != null) {
                attributes.put(attribute.type, attribute);
            }
            // The next attribute starts right after this value's last byte, so reading resumes
            // exactly there.
            offset += 4 + attributeLength;
        }
    }

    private static AttributeBase parseAttribute(int attributeType, byte[] value) throws ServerException {
        // A null result means the library has no type for this number.
        MessageAttributeType known = MessageAttribute.intToType(attributeType);
        if (known == null) {
            if (attributeType <= 0x7fff) {
                throw new ServerException("Unknown mandatory attribute " + attributeType);
            }
            // Types above 0x7fff return null here, so parseAttributes leaves them out of the map.
            return null;
        }
        try {
            switch (known) {
                case MappedAddress:
                    return AddressAttributeBase.parse(new MappedAddressAttribute(), value);
                case ResponseAddress:
                    return AddressAttributeBase.parse(new AddressAttributeBase(known), value);
                case ChangedAddress:
                    return AddressAttributeBase.parse(new ChangedAddressMessage(), value);
                case SourceAddress:
                    return AddressAttributeBase.parse(new SourceAddressMessage(), value);
                case ReflectedFrom:
                    return AddressAttributeBase.parse(new ReflectedBinder(), value);
                case ChangeRequest:
                    return ChangeRequest.fromBytes(value);
                case ErrorCode:
                    return ErrorCodeAttribute.parse(value);
                default:
                    // Known types without a case here also return null and are skipped in the same
                    // way as optional ones.
                    return null;
            }
        } catch (StringMessageException e) {
            // Parse failures from the attribute classes are rethrown as ServerException with the
            // same message, so callers handle a single exception type.
            throw new ServerException(e.getMessage());
        }
    }
}
