package unnamed;

public class ReflectedBinder extends AddressAttributeBase
{
    public static final Logger2 logger = LoggerFactory.getLogger(ReflectedBinder.class);
    public ReflectedBinder()
    {
        // Sets the attribute type to ReflectedFrom; no other state is set here.
        super(AddressType.PacketType.ReflectedFrom);
    }
}
