package unnamed;

public final class FormatInfo {
  public static final int[][] FORMAT_INFO_TABLE = {
    {0x5412, 0x00},
    {0x5125, 0x01},
    {0x5E7C, 0x02},
    {0x5B4B, 0x03},
    {0x45F9, 0x04},
    {0x40CE, 0x05},
    {0x4F97, 0x06},
    {0x4AA0, 0x07},
    {0x77C4, 0x08},
    {0x72F3, 0x09},
    {0x7DAA, 0x0A},
    {0x789D, 0x0B},
    {0x662F, 0x0C},
    {0x6318, 0x0D},
    {0x6C41, 0x0E},
    {0x6976, 0x0F},
    {0x1689, 0x10},
    {0x13BE, 0x11},
    {0x1CE7, 0x12},
    {0x19D0, 0x13},
    {0x0762, 0x14},
    {0x0255, 0x15},
    {0x0D0C, 0x16},
    {0x083B, 0x17},
    {0x355F, 0x18},
    {0x3068, 0x19},
    {0x3F31, 0x1A},
    {0x3A06, 0x1B},
    {0x24B4, 0x1C},
    {0x2183, 0x1D},
    {0x2EDA, 0x1E},
    {0x2BED, 0x1F},
  };

  public final ErrorCorrectionLevel errorCorrectionLevel;
  public final byte mask;

  public FormatInfo(int formatInfo) {
    // Bits 3,4
    errorCorrectionLevel = ErrorCorrectionLevel.forBits((formatInfo >> 3) & 0x03);
    // Bottom 3 bits
    mask = (byte) (formatInfo & 0x07);
  }

  public static FormatInfo doDecodeFormatInfo(int maskedFormatInfo1, int maskedFormatInfo2) {
    // Find the int in FORMAT_INFO_TABLE that is closest to the original format info
    int bestDifference = Integer.MAX_VALUE;
    int bestFormatInfo = 0;
    for (int[] decodeInfo : FORMAT_INFO_TABLE) {
      int targetInfo = decodeInfo[0];
      if (targetInfo == maskedFormatInfo1 || targetInfo == maskedFormatInfo2) {
        // Found an exact match
        return new FormatInfo(decodeInfo[1]);
      }
      int bitsDifference = numBitsDiffering(maskedFormatInfo1, targetInfo);
      if (bitsDifference < bestDifference) {
        bestFormatInfo = decodeInfo[1];
        bestDifference = bitsDifference;
      }
      if (maskedFormatInfo1 != maskedFormatInfo2) {
        // also try the other option
        bitsDifference = numBitsDiffering(maskedFormatInfo2, targetInfo);
        if (bitsDifference < bestDifference) {
          bestFormatInfo = decodeInfo[1];
          bestDifference = bitsDifference;
        }
      }
    }
    // Three or fewer differing bits are accepted as a match
    if (bestDifference <= 3) {
      return new FormatInfo(bestFormatInfo);
    }
    return null;
  }

  // Number of set bits for each half-byte value
  public static final int[] BITS_SET_IN_HALF_BYTE = {
      0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4
  };

  // Counts how many bits differ between two 32-bit values
  public static int numBitsDiffering(int a, int b) {
    a ^= b; // a now has a 1 bit exactly where its bit differs with b's
    // Count bits set quickly with a series of lookups:
    return BITS_SET_IN_HALF_BYTE[a & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>>  4) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>>  8) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>> 12) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>> 16) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>> 20) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>> 24) & 0x0F] +
        BITS_SET_IN_HALF_BYTE[ (a >>> 28) & 0x0F];
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FormatInfo)) {
      return false;
    }
    FormatInfo other = (FormatInfo) o;
    return this.errorCorrectionLevel == other.errorCorrectionLevel &&
        this.mask == other.mask;
  }

  @Override
  public int hashCode() {
    return errorCorrectionLevel.ordinal() << 3 | (int) mask;
  }
}
