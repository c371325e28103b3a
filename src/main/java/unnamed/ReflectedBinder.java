/*
 * A STUN address attribute whose type is fixed to ReflectedFrom; besides a logger it adds nothing
 * to AddressAttributeBase.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectedBinder extends AddressAttributeBase
{
    public static final Logger logger = LoggerFactory.getLogger(ReflectedBinder.class);
    public ReflectedBinder()
    {
        super(MessageAttributeType.ReflectedFrom);
    }
}
