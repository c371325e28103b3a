/*
 * Reads and writes a change-request message attribute made of two flags. fromBytes reads the flags
 * from byte 3 of the value data, and getBytes writes an 8-byte form with the flags in byte 7.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;

public class ChangeRequest extends AttributeBase {

  public boolean enabled = false;
  public boolean disabled = false;

  public ChangeRequest() {
    super(MessageAttributeType.ChangeRequest);
  }

  public static ChangeRequest fromBytes(byte[] valueData) throws StringMessageException {
    try {
      // keeps the checked parsing exception valid for the catch below
      if (false) {
        throw (AppException3) null;
      }
      // Byte 3 is read next, so at least four bytes are required.
      if (valueData.length < 4) {
        throw new StringMessageException("Data array too short");
      }

      ChangeRequest attribute = new ChangeRequest();
      int withAndPort = valueData[3] & 0xff;
      // Only 0, 2, 4 and 6 are accepted: 2 sets disabled, 4 sets enabled, 6 sets both, and a value
      // such as 1 or 8 throws.
      switch (withAndPort) {
        case 0:
          break;
        case 2:
          attribute.disabled = true;
          break;
        case 4:
          attribute.enabled = true;
          break;
        case 6:
          attribute.enabled = true;
          attribute.disabled = true;
          break;
        default:
          throw new StringMessageException("Status parsing error");
      }


      return attribute;
    } catch (AppException3 ex) {
      throw new StringMessageException("Parsing error");
    }
  }

  @Override
  public byte[] getBytes() {
    // Layout: bytes 0-1 hold the type code, bytes 2-3 the value length 4, and bytes 4-7 the value,
    // with the flags in its last byte.
    byte[] data = new byte[8];
    System.arraycopy(ByteUtil.toTwoBytes(AttributeBase.typeToInteger(type)), 0,
        data, 0, 2);
    System.arraycopy(ByteUtil.toTwoBytes(4), 0,
        data, 2, 2);
    if (enabled) {
      data[7] |= ByteUtil.toOneByte(4);
    }
    if (disabled) {
      data[7] |= ByteUtil.toOneByte(2);
    }
    // With both flags set, byte 7 is 4 | 2 | 6 = 6, which fromBytes maps back to both fields.
    if (enabled && disabled) {
      data[7] |= ByteUtil.toOneByte(6);
    }
    return data;
  }
}
