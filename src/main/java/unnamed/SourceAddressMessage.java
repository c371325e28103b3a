/*
 * An address attribute whose constructor fixes its type to SourceAddress; everything else is
 * inherited from AddressAttributeBase.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SOURCE-ADDRESS attribute.
 */
public class SourceAddressMessage extends AddressAttributeBase {
    public static final Logger logger = LoggerFactory.getLogger(SourceAddressMessage.class);

    public SourceAddressMessage() {
        super(MessageAttributeType.SourceAddress);
    }
}
