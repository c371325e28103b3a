/*
 * Decodes a symbol's bit matrix into a DecoderResult in three stages. A diagonal sweep, with four
 * special corner shapes, reads 8-module codewords into one array in placement order. The array is
 * then dealt out round-robin into error-correction blocks. Each block is corrected by a
 * Reed-Solomon decoder over GaloisField.DATA_MATRIX_FIELD_256, and its data codewords are
 * interleaved into one byte array for DecodedBitStreamParser. Counts are checked after the sweep
 * and after the dealing, so a mismatch fails before any correction runs.
 */
package unnamed;

/**
 * <p>
 * Reads the codewords of a symbol from its bit matrix, corrects errors in each
 * block and decodes the data.
 * </p>
 *
 */
public final class QrMatrixDecoder {

  /**
   * One decoder is built per instance and reused for every block of every decode call.
   */
  public final ReedSolomonDecoder rsDecoder;

  public QrMatrixDecoder() {
    rsDecoder = new ReedSolomonDecoder(GaloisField.DATA_MATRIX_FIELD_256);
  }

  /**
   * <p>
   * Decodes the symbol represented by the given bit matrix.
   * </p>
   *
   * @param bitMatrix the modules of the symbol
   * @return text and bytes encoded within the symbol
   * @throws FormatException
   *           if the codewords cannot be read
   * @throws ChecksumException
   *           if error correction fails
   */
  public DecoderResult decode(BitMatrix bitMatrix) throws ChecksumException, FormatException {
    // The version and parser.bitMatrix come from the parser; rows and columns below are taken from
    // that matrix, not from the bitMatrix argument.
    BitMatrixParser parser = new BitMatrixParser(bitMatrix);
    SymbolVersion version = parser.version;
    byte[] results = new byte[version.totalCodewords];
    BitMatrix bitMatrix2 = parser.bitMatrix;
    // The sweep starts at row 4, column 0 and alternates an up-right diagonal with a down-left
    // one, each step moving two rows and two columns.
    int row = 4;
    int column = 0;
    int rows = bitMatrix2.height;
    int columns = bitMatrix2.width;
    int i = 0;
    boolean corner1Read = false;
    boolean corner2Read = false;
    boolean corner3Read = false;
    boolean corner4Read = false;
    
    // Each corner shape is read at most once, guarded by its flag, and only when the position and
    // column count match; corner 2 needs a column count not divisible by 4 while corner 4 needs
    // one equal to 4 modulo 8, so at most one of those two applies to a symbol.
    do {
      // Read codewords: each corner case once, otherwise a diagonal sweep
      if (row == rows && column == 0 && !corner1Read) {
        results[i++] = (byte) readCorner(parser, rows, columns);
        // After a corner the position takes one up-right step, as if the corner had filled that
        // diagonal slot.
        row -= 2;
        column += 2;
        corner1Read = true;
      } else if (row == rows - 2 && column == 0 && (columns & 3) != 0 && !corner2Read) {
        results[i++] = (byte) readCorner2(parser, rows, columns);
        row -= 2;
        column += 2;
        corner2Read = true;
      } else if (row == rows + 4 && column == 2 && (columns & 7) == 0 && !corner3Read) {
        results[i++] = (byte) readCorner3(parser, rows, columns);
        row -= 2;
        column += 2;
        corner3Read = true;
      } else if (row == rows - 2 && column == 0 && (columns & 7) == 4 && !corner4Read) {
        results[i++] = (byte) readCorner4(parser, rows, columns);
        row -= 2;
        column += 2;
        corner4Read = true;
      } else {
        // Up-right pass: positions below the bottom row or left of column 0 are skipped but still
        // advance, and positions flagged in parser.functionPatterns are not read.
        do {
          if (row < rows && column >= 0 && !parser.functionPatterns.get(column, row)) {
            results[i++] = (byte) parser.readCodeword(row, column, rows, columns);
          }
          // Sweep upward diagonally
          row -= 2;
          column += 2;
        } while (row >= 0 && column < columns);
        // Turns onto the next diagonal, one row down and three columns right, for the down-left
        // pass.
        row += 1;
        column += 3;
        do {
          // Only read positions inside the matrix
          if (row >= 0 && column < columns && !parser.functionPatterns.get(column, row)) {
            results[i++] = (byte) parser.readCodeword(row, column, rows, columns);
          }
          // Sweep downward diagonally
          row += 2;
          column -= 2;
        } while (row < rows && column >= 0);
        // Three rows down and one column right starts the next up-right diagonal.
        row += 3;
        column += 1;
      }
      // The sweep ends only once both the row and the column have passed the matrix bounds.
      if (row >= rows && column >= columns) {
        break;
      }
    } while (true);
    
    // Every codeword slot of the version must have been filled; a different count fails here as a
    // FormatException.
    if (i != version.totalCodewords) {
      throw FormatException.getInstance();
    }

    SymbolVersion.EcBlockSet ecb = version.ecBlocks;
    SymbolVersion.EcBlock[] blocksArray = ecb.blocks;
    
    // Count the blocks
    int dataBlocks  = 0;
    // Total number of blocks across all block groups of the version.
    for (SymbolVersion.EcBlock blocks : blocksArray) {
      	dataBlocks += blocks.count;
    }
    
    DataBlock2[] result = new DataBlock2[dataBlocks];
    
    int stringIndex = 0;
    for (SymbolVersion.EcBlock blocks : blocksArray) {
      for (int count = 0; count < blocks.count; count++) {
        // Each block holds its own data codewords, followed by the version's shared count of
        // error-correction codewords.
        int total = blocks.dataCodewords;
        int availableSize = ecb.ecCodewordsPerBlock + total;
        result[stringIndex++] = new DataBlock2(total, new byte[availableSize]);
      }
    }

    // Data codewords in the first block
    int codewords = result[0].codewords.length - ecb.ecCodewordsPerBlock;

    // Distribute the codewords over the blocks
    int bitIndex = 0;
    int stringIndex2 = 0;
    // Positions 0 to codewords - 2 are filled for every block; the last data position, codewords -
    // 1, is filled separately below because not every block necessarily has it.
    int limit = codewords - 1;
    
    // Round-robin dealing: with 3 blocks, stream bytes 0, 1 and 2 go to position 0 of blocks 0, 1
    // and 2, then bytes 3, 4 and 5 go to position 1.
    while (bitIndex < limit) {
      stringIndex = 0;
      while (stringIndex < dataBlocks) {
        result[stringIndex].codewords[bitIndex] = results[stringIndex2++];
        stringIndex++;
      }
      bitIndex++;
    }

    // Version 24 fills this position in the first eight blocks only
    boolean old_data = version.versionNumber == 24;
    // For any other version every block receives the last data position.
    int maxIndex = old_data ? 8 : dataBlocks;
    stringIndex = 0;
    while (stringIndex < maxIndex) {
      result[stringIndex].codewords[limit] = results[stringIndex2++];
      stringIndex++;
    }

    // Remaining codewords; version 24 starts at the ninth block, and blocks
    // after the eighth are one position behind
    int length = result[0].codewords.length;
    for (bitIndex = codewords; bitIndex < length; bitIndex++) {
      for (stringIndex = 0; stringIndex < dataBlocks; stringIndex++) {
        // In version 24 the error-correction positions are dealt starting at block 8 and wrapping
        // round, e.g. with 10 blocks stringIndex 0 maps to block 8 and stringIndex 2 maps to block
        // 0.
        int blockIndex = old_data ? (stringIndex + 8) % dataBlocks : stringIndex;
        int codewordIndex = old_data && blockIndex > 7 ? bitIndex - 1 : bitIndex;
        result[blockIndex].codewords[codewordIndex] = results[stringIndex2++];
      }
    }
    
    // Every byte of the stream must have been dealt exactly once.
    if (stringIndex2 != results.length) {
      throw new IllegalArgumentException();
    }
    
    // totalBytes counts data codewords only; error-correction bytes are dropped after correction.
    int totalBytes = 0;
    dataBlocks = result.length;
    for (DataBlock2 codewordDecoded : result) {
      	totalBytes += codewordDecoded.numDataCodewords;
    }
    
    byte[] resultBytes = new byte[totalBytes];
    maxIndex = dataBlocks; // number of blocks
    
    // Correct each block and interleave its data codewords
    for (limit = 0; limit < maxIndex; limit++) {
      DataBlock2 dataBlock = result[limit];
      byte[] codewordBytes = dataBlock.codewords;
      int numDataCodewords = dataBlock.numDataCodewords;
      int size = codewordBytes.length;
      // Codewords are widened to unsigned ints, e.g. byte -1 becomes 255, as the decoder works on
      // field elements 0 to 255.
      int[] codewordsInts = new int[size];
      
      for (int k = 0; k < size; k++)
        codewordsInts[k] = codewordBytes[k] & 0xFF;
      
      int numECCodewords = codewordBytes.length - numDataCodewords;
      try {
        // Corrects codewordsInts in place, using the trailing numECCodewords as check symbols; an
        // uncorrectable block becomes a ChecksumException and stops the whole decode.
        rsDecoder.decode(codewordsInts, numECCodewords);
      } catch (ReedSolomonException e) {
        throw ChecksumException.getInstance();
      }
      
      // Copy back the corrected data codewords
      for (int k = 0; k < numDataCodewords; k++) {
        codewordBytes[k] = (byte) codewordsInts[k];
      }
      
      stringIndex2 = 0;
      for (int j = 0; j < numDataCodewords; j++) {
        // Data codeword j of block b lands at index j * blockCount + b, e.g. with 2 blocks
        // codeword 3 of block 1 goes to index 7.
        resultBytes[(stringIndex2 * dataBlocks) + limit] = codewordBytes[j];
        stringIndex2++;
      }
    }
    
    // Only the corrected data bytes reach the bit-stream parser, which builds the text and bytes
    // of the result.
    return DecodedBitStreamParser.decode(resultBytes);
  }

  /**
   * Packs eight modules into a byte with the first module as the most significant bit, e.g. only
   * the first set gives 128; shape 1 takes three modules from the bottom row, two from the end of
   * the top row and three down the right edge.
   */
  private static int readCorner(BitMatrixParser parser, int rows, int columns) {
    int currentByte = parser.readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    if (parser.readModule(rows - 1, 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(rows - 1, 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(2, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(3, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    return currentByte;
  }

  /**
   * Corner shape 2: three modules up the left edge of the bottom rows, four at the right end of
   * the top row, and one below the top-right module.
   */
  private static int readCorner2(BitMatrixParser parser, int rows, int columns) {
    int currentByte = parser.readModule(rows - 3, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    if (parser.readModule(rows - 2, 0, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(rows - 1, 0, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 4, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 3, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    return currentByte;
  }

  /**
   * Corner shape 3: the bottom-left and bottom-right modules, then the last three columns of the
   * top two rows.
   */
  private static int readCorner3(BitMatrixParser parser, int rows, int columns) {
    int currentByte = parser.readModule(rows - 1, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    if (parser.readModule(rows - 1, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 3, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 3, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    return currentByte;
  }

  /**
   * Corner shape 4: three modules at the bottom of the left edge, two at the right end of the top
   * row, and three more down the right edge.
   */
  private static int readCorner4(BitMatrixParser parser, int rows, int columns) {
    int currentByte = parser.readModule(rows - 3, 0, rows, columns) ? 1 : 0;
    currentByte <<= 1;
    if (parser.readModule(rows - 2, 0, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(rows - 1, 0, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 2, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(0, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(1, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(2, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    currentByte <<= 1;
    if (parser.readModule(3, columns - 1, rows, columns)) {
      currentByte |= 1;
    }
    return currentByte;
  }

}
