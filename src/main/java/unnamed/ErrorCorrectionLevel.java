package unnamed;

public enum ErrorCorrectionLevel {
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  /**
   * Indexed by the two format bits: each entry's own bits value equals its index, so index 0 is M,
   * 1 is L, 2 is H and 3 is Q.
   */
  public static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};

  public final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @param bits int containing the two bits encoding an error correction level
   * @return ErrorCorrectionLevel representing the encoded error correction level
   */
  public static ErrorCorrectionLevel forBits(int bits) {
    // Only values 0 to 3 are accepted.
    if (bits < 0 || bits >= FOR_BITS.length) {
      throw new IllegalArgumentException();
    }
    return FOR_BITS[bits];
  }
}
