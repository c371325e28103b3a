package unnamed;

public class MessageIntegrityAttribute extends AttributeBase {
    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[0];
        return bytes;
    }

    public MessageIntegrityAttribute() {
        super(Attribute.PacketType.MessageIntegrity);
    }
}
