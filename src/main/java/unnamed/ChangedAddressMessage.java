package unnamed;

/**
 * The CHANGED-ADDRESS attribute.
 */
public class ChangedAddressMessage extends AddressAttributeBase {
    public static final CF LOG = DF.a(ChangedAddressMessage.class);

    public ChangedAddressMessage() {
        // The attribute type is always ChangedAddress.
        super(AddressType.PacketType.ChangedAddress);
    }
}
