package unnamed;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.</p>
 *
 */
public abstract class UpcEanReader extends OneDReader {

  public static final int[] startGuard = {1, 1, 1};
  public static final int[] middleGuard = {1, 1, 1, 1, 1};

  public static final int[][] L_PATTERNS = {
    {3, 2, 1, 1}, // 0
    {2, 2, 2, 1}, // 1
    {2, 1, 2, 2}, // 2
    {1, 4, 1, 1}, // 3
    {1, 1, 3, 2}, // 4
    {1, 2, 3, 1}, // 5
    {1, 1, 1, 4}, // 6
    {1, 3, 1, 2}, // 7
    {1, 2, 1, 3}, // 8
    {3, 1, 1, 2}  // 9
  };

  public static final int[][] L_AND_G_PATTERNS;
  static {
    L_AND_G_PATTERNS = new int[20][];
    System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
    for (int i = 10; i < 20; i++) {
      int[] widths = L_PATTERNS[i - 10];
      int[] reversedWidths = new int[widths.length];
      for (int j = 0; j < widths.length; j++) {
        reversedWidths[j] = widths[widths.length - j - 1];
      }
      L_AND_G_PATTERNS[i] = reversedWidths;
    }
  }

  public final StringBuilder decodeRowStringBuffer;
  public final UpcEanExtensionReader extensionReader;
  public final CountryCodeTable countryCodeTable;

  public UpcEanReader() {
    decodeRowStringBuffer = new StringBuilder(20);
    extensionReader = new UpcEanExtensionReader();
    countryCodeTable = new CountryCodeTable();
  }

  public static int[] findStartGuard(BitArray row) throws NotFoundException {
    boolean more = true;
    int[] start = null;
    int nextStart = 0;
    int[] counters = new int[startGuard.length];
    while (more) {
      Arrays.fill(counters, 0, startGuard.length, 0);
      start = findGuardPatternInto(row, nextStart, false, startGuard, counters);
      int quietStart = start[0] - (start[1] - start[0]);
      if (quietStart >= 0) {
        more = !row.isRange(quietStart, start[0], false);
      }
      nextStart = start[1];
    }
    return start;
  }

  @Override
  public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
	  
    return decodeRowWithStart(rowNumber, row, findStartGuard(row), hints);
  }

  public Result decodeRowWithStart(int rowNumber, BitArray row, int[] startGuardPattern,
      Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
	  
    PossibleResultListener resultPointCallback = hints == null ? null :
        (PossibleResultListener) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(new ResultPoint(
          (float) (startGuardPattern[0] + startGuardPattern[1]) / 2.0f, (float) rowNumber));
    }

    StringBuilder result = decodeRowStringBuffer;
    result.setLength(0);
    int endStart = decodeMiddle(row, startGuardPattern, result);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(new ResultPoint((float) endStart, (float) rowNumber));
    }

    int[] endRange = findStartGuardFrom(row, endStart);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(new ResultPoint(
          (float) (endRange[0] + endRange[1]) / 2.0f, (float) rowNumber));
    }

    // Make sure there is a quiet zone at least as big as the end pattern after the barcode. The
    // spec might want more whitespace, but in practice this is the maximum we can count on.
    int end = endRange[1];
    int quietEnd = end + (end - endRange[0]);
    if (quietEnd >= row.size || !row.isRange(end, quietEnd, false)) {
      throw NotFoundException.INSTANCE;
    }

    String resultString = result.toString();
    // UPC/EAN should never be less than 8 chars anyway
    if (resultString.length() < 8) {
      throw FormatException.getFormatInstance();
    }
    if (!checkChecksum(resultString)) {
      throw ChecksumException.getChecksumInstance();
    }

    float left = (float) (startGuardPattern[1] + startGuardPattern[0]) / 2.0f;
    float right = (float) (endRange[1] + endRange[0]) / 2.0f;
    BarcodeFormat format = getBarcodeFormat();
    Result decodeResult = new Result(resultString,
                                     null,
                                     new ResultPoint[]{
                                         new ResultPoint(left, (float) rowNumber),
                                         new ResultPoint(right, (float) rowNumber)},
                                     format);

    int extensionLength = 0;

    try {
      Result extensionResult = extensionReader.decodeRow(rowNumber, row, endRange[1]);
      decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.text);
      decodeResult.putAllMetadata(extensionResult.resultMetadata);
      // append the extension's result points to the existing ones
      ResultPoint[] newPoints = extensionResult.resultPoints;
      ResultPoint[] oldPoints = decodeResult.resultPoints;
      if (oldPoints == null) {
        decodeResult.resultPoints = newPoints;
      } else if (newPoints != null && newPoints.length > 0) {
        ResultPoint[] allPoints = new ResultPoint[oldPoints.length + newPoints.length];
        System.arraycopy(oldPoints, 0, allPoints, 0, oldPoints.length);
        System.arraycopy(newPoints, 0, allPoints, oldPoints.length, newPoints.length);
        decodeResult.resultPoints = allPoints;
      }
      extensionLength = extensionResult.text.length();
    } catch (ExtensionException ret) {
      // continue
    }

    int[] allowedExtensions =
        hints == null ? null : (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
    if (allowedExtensions != null) {
      boolean valid = false;
      for (int length : allowedExtensions) {
        if (extensionLength == length) {
          valid = true;
          break;
        }
      }
      if (!valid) {
        throw NotFoundException.INSTANCE;
      }
    }

    if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
      CountryCodeTable table = countryCodeTable;
      table.initialize();
      int prefix = Integer.parseInt(resultString.substring(0, 3));
      int size = table.ranges.size();
      String countryID = null;
      for (int i = 0; i < size; i++) {
        int[] range = table.ranges.get(i);
        int start = range[0];
        if (prefix < start) {
          break;
        }
        int rangeEnd = range.length == 1 ? start : range[1];
        if (prefix <= rangeEnd) {
          countryID = table.countryIds.get(i);
          break;
        }
      }
      if (countryID != null) {
        decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
      }
    }

    return decodeResult;
  }

  public boolean checkChecksum(String s) throws FormatException {
    return checkStandardChecksum(s);
  }

  public static boolean checkStandardChecksum(CharSequence s) throws FormatException {
    int length = s.length();
    if (length == 0) {
      return false;
    }
    int sum = 0;
    for (int i = length - 2; i >= 0; i -= 2) {
      int digit = (int) s.charAt(i) - (int) '0';
      if (digit < 0 || digit > 9) {
        throw FormatException.getFormatInstance();
      }
      sum += digit;
    }
    sum *= 3;
    for (int i = length - 1; i >= 0; i -= 2) {
      int digit = (int) s.charAt(i) - (int) '0';
      if (digit < 0 || digit > 9) {
        throw FormatException.getFormatInstance();
      }
      sum += digit;
    }
    return sum % 10 == 0;
  }

  public int[] findStartGuardFrom(BitArray row, int endStart) throws NotFoundException {
    return findGuardPattern(row, endStart, false, startGuard);
  }

  /**
   * @param row row of black/white values to search
   * @param rowOffset position to start search
   * @param whiteFirst if true, indicates that the pattern specifies white/black/white/...
   * pixel counts, otherwise, it is interpreted as black/white/black/...
   * @param pattern pattern of counts of number of black and white pixels that are being
   * searched for as a pattern
   * @return start/end horizontal offset of guard pattern, as an array of two ints
   * @throws NotFoundException if pattern is not found
   */
  public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
      throws NotFoundException {
    return findGuardPatternInto(row, rowOffset, whiteFirst, pattern, new int[pattern.length]);
  }

  public static int[] findGuardPatternInto(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern,
		  int[] counters) throws NotFoundException {
    int patternLength = pattern.length;
    int width = row.size;
    boolean isWhite = whiteFirst;
    rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
    int counterPosition = 0;
    int patternStart = rowOffset;
    for (int x = rowOffset; x < width; x++) {
      if (row.get(x) ^ isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          if (patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
            return new int[]{patternStart, x};
          }
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, patternLength - 2);
          counters[patternLength - 2] = 0;
          counters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    throw NotFoundException.INSTANCE;
  }

  /**
   * Attempts to decode a single UPC/EAN-encoded digit.
   *
   * @param row row of black/white values to decode
   * @param counters the counts of runs of observed black/white/black/... values
   * @param rowOffset horizontal offset to start decoding from
   * @param patternArrays set of patterns to use to decode -- sometimes different encodings
   * for the digits 0-9 are used, and this indicates the encodings for 0 to 9 that should
   * be used
   * @return index of the best matching pattern
   * @throws NotFoundException if digit cannot be decoded
   */
  public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patternArrays) throws NotFoundException {
    recordPattern(row, rowOffset, counters);
    float bestVariance = 0.48f; // worst variance we'll accept
    int bestMatch = -1;
    int max = patternArrays.length;
    for (int i = 0; i < max; i++) {
      int[] pattern = patternArrays[i];
      float variance = patternMatchVariance(counters, pattern, 0.7f);
      if (variance < bestVariance) {
        bestVariance = variance;
        bestMatch = i;
      }
    }
    if (bestMatch >= 0) {
      return bestMatch;
    } else {
      throw NotFoundException.INSTANCE;
    }
  }

  /**
   * Decodes the digits after the start guard into the result buffer.
   *
   * @return horizontal offset of the first pixel after the decoded digits
   */
  public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString)
      throws NotFoundException;

  /**
   * @return the barcode format this reader decodes
   */
  public abstract BarcodeFormat getBarcodeFormat();

}
