package unnamed;

/**
 * The SOURCE-ADDRESS attribute.
 */
public class SourceAddressMessage extends AddressAttributeBase {
    public static final Logger2 logger = LoggerFactory.getLogger(SourceAddressMessage.class);

    /**
     * The packet type is fixed to SourceAddress. The logger is shared by all instances.
     */
    public SourceAddressMessage() {
        super(AddressType.PacketType.SourceAddress);
    }
}
