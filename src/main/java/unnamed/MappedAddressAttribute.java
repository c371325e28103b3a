package unnamed;

public class MappedAddressAttribute extends AddressAttributeBase {

    public static final Logger2 logger = LoggerProvider
            .forClass(MappedAddressAttribute.class);

	/**
	 * Fixes the attribute type to MappedAddress; all address handling is inherited.
	 */
	public MappedAddressAttribute() {
        super(AddressType.PacketType.MappedAddress);
    }

}
