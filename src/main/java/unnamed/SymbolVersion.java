/*
 * Fixed table of symbol versions, each pairing a square or rectangular symbol size with its w and
 * h sizes and its error-correction block layout, plus a lookup by measured dimensions. The
 * constructor derives totalCodewords from the block set. forDimensions rejects odd sizes at once,
 * then scans VERSIONS for an exact width and height match.
 */
package unnamed;

import com.google.zxing.FormatException;

public final class SymbolVersion {
  /**
   * Entries 1 to 24 are square and 25 to 30 rectangular with width below height; versionNumber
   * equals the array index plus one.
   */
  public static final SymbolVersion[] VERSIONS = new SymbolVersion[]{
      new SymbolVersion(1, 10, 10, 8, 8, new EcBlockSet(5, new EcBlock(1, 3))),
      new SymbolVersion(2, 12, 12, 10, 10, new EcBlockSet(7, new EcBlock(1, 5))),
      new SymbolVersion(3, 14, 14, 12, 12, new EcBlockSet(10, new EcBlock(1, 8))),
      new SymbolVersion(4, 16, 16, 14, 14, new EcBlockSet(12, new EcBlock(1, 12))),
      new SymbolVersion(5, 18, 18, 16, 16, new EcBlockSet(14, new EcBlock(1, 18))),
      new SymbolVersion(6, 20, 20, 18, 18, new EcBlockSet(18, new EcBlock(1, 22))),
      new SymbolVersion(7, 22, 22, 20, 20, new EcBlockSet(20, new EcBlock(1, 30))),
      new SymbolVersion(8, 24, 24, 22, 22, new EcBlockSet(24, new EcBlock(1, 36))),
      new SymbolVersion(9, 26, 26, 24, 24, new EcBlockSet(28, new EcBlock(1, 44))),
      new SymbolVersion(10, 32, 32, 14, 14, new EcBlockSet(36, new EcBlock(1, 62))),
      new SymbolVersion(11, 36, 36, 16, 16, new EcBlockSet(42, new EcBlock(1, 86))),
      new SymbolVersion(12, 40, 40, 18, 18, new EcBlockSet(48, new EcBlock(1, 114))),
      new SymbolVersion(13, 44, 44, 20, 20, new EcBlockSet(56, new EcBlock(1, 144))),
      new SymbolVersion(14, 48, 48, 22, 22, new EcBlockSet(68, new EcBlock(1, 174))),
      new SymbolVersion(15, 52, 52, 24, 24, new EcBlockSet(42, new EcBlock(2, 102))),
      new SymbolVersion(16, 64, 64, 14, 14, new EcBlockSet(56, new EcBlock(2, 140))),
      new SymbolVersion(17, 72, 72, 16, 16, new EcBlockSet(36, new EcBlock(4, 92))),
      new SymbolVersion(18, 80, 80, 18, 18, new EcBlockSet(48, new EcBlock(4, 114))),
      new SymbolVersion(19, 88, 88, 20, 20, new EcBlockSet(56, new EcBlock(4, 144))),
      new SymbolVersion(20, 96, 96, 22, 22, new EcBlockSet(68, new EcBlock(4, 174))),
      new SymbolVersion(21, 104, 104, 24, 24, new EcBlockSet(56, new EcBlock(6, 136))),
      new SymbolVersion(22, 120, 120, 18, 18, new EcBlockSet(68, new EcBlock(6, 175))),
      new SymbolVersion(23, 132, 132, 20, 20, new EcBlockSet(62, new EcBlock(8, 163))),
      new SymbolVersion(24, 144, 144, 22, 22, new EcBlockSet(62, new EcBlock(8, 156),
          new EcBlock(2, 155))),
      new SymbolVersion(25, 8, 18, 6, 16, new EcBlockSet(7, new EcBlock(1, 5))),
      new SymbolVersion(26, 8, 32, 6, 14, new EcBlockSet(11, new EcBlock(1, 10))),
      new SymbolVersion(27, 12, 26, 10, 24, new EcBlockSet(14, new EcBlock(1, 16))),
      new SymbolVersion(28, 12, 36, 10, 16, new EcBlockSet(18, new EcBlock(1, 22))),
      new SymbolVersion(29, 16, 36, 14, 16, new EcBlockSet(24, new EcBlock(1, 32))),
      new SymbolVersion(30, 16, 48, 14, 22, new EcBlockSet(28, new EcBlock(1, 49)))
  };

  public final int versionNumber;
  public final int width;
  public final int height;
  /**
   * Stores the w and h arguments; for version 10, for example, these are 14 against a 32-wide
   * symbol.
   */
  public final int alignmentWidth;
  public final int alignmentHeight;
  public final EcBlockSet ecBlocks;
  /**
   * Sum over blocks of count times (dataCodewords plus ecCodewordsPerBlock); version 1 gives 1 ×
   * (3 + 5) = 8.
   */
  public final int totalCodewords;

  public SymbolVersion(int versionNumber, int width, int height, int w, int h, EcBlockSet ecBlocks) {
    this.versionNumber = versionNumber;
    this.width = width;
    this.height = height;
    this.alignmentWidth = w;
    this.alignmentHeight = h;
    this.ecBlocks = ecBlocks;
    int total = 0;
    // One error-correction count is shared by every block group in the set. For version 24 the
    // total is 8 × (156 + 62) + 2 × (155 + 62) = 1744 + 434 = 2178.
    int ecCodewords = ecBlocks.ecCodewordsPerBlock;
    EcBlock[] ecbArray = ecBlocks.blocks;
    for (EcBlock ecBlock : ecbArray) {
      total += ecBlock.count * (ecBlock.dataCodewords + ecCodewords);
    }
    this.totalCodewords = total;
  }

  public static SymbolVersion forDimensions(int width, int height) throws FormatException {
    // Every table entry has even width and height, so odd sizes are rejected without scanning.
    if ( (width & 0x01) != 0 || (height & 0x01) != 0 ) {
      throw FormatException.getFormatInstance();
    }

    // Width and height pairs are all distinct in the table, so at most one entry can match.
    for (SymbolVersion version : VERSIONS){
      if (version.width == width && version.height == height){
        return version;
      }
    }
    // Even sizes absent from the table, such as 30 × 30, also end here.
    throw FormatException.getFormatInstance();
  }

  @Override
  public String toString() {
    // Gives only the version number, for example "24".
    return String.valueOf(versionNumber);
  }

  /**
   * A group of count blocks, each holding dataCodewords data codewords.
   */
  static final class EcBlock {
    public final int count;
    public final int dataCodewords;

    public EcBlock(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }
  }

  /**
   * Error-correction count shared by one or two block groups; the two-group constructor is used
   * only by version 24.
   */
  static final class EcBlockSet {
    public final int ecCodewordsPerBlock;
    public final EcBlock[] blocks;

    public EcBlockSet(int ecCodewordsPerBlock, EcBlock ecBlock1) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.blocks = new EcBlock[]{ecBlock1};
    }

    public EcBlockSet(int ecCodewordsPerBlock, EcBlock ecBlock1, EcBlock ecBlock2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.blocks = new EcBlock[]{ecBlock1, ecBlock2};
    }
  }
}
