/*
 * Address attribute fixed to the MappedAddress message attribute type from the jstun STUN library,
 * with a class-level SLF4J logger.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappedAddressAttribute extends AddressAttributeBase {

    public static final Logger logger = LoggerFactory
            .getLogger(MappedAddressAttribute.class);

	public MappedAddressAttribute() {
        super(MessageAttributeType.MappedAddress);
    }

}
