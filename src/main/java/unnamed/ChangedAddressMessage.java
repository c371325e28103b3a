/*
 * Defines the STUN CHANGED-ADDRESS attribute as an address attribute.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CHANGED-ADDRESS attribute.
 */
public class ChangedAddressMessage extends AddressAttributeBase {
    public static final Logger LOG = LoggerFactory.getLogger(ChangedAddressMessage.class);

    public ChangedAddressMessage() {
        // Passes the ChangedAddress type to the base, so every instance reports that attribute
        // type.
        super(MessageAttributeType.ChangedAddress);
    }
}
