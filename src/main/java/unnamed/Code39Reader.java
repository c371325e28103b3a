package unnamed;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Decodes Code 39 barcodes.</p>
 */
public final class Code39Reader extends OneDReader {

  public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".toCharArray();

  /**
   * These represent the encodings of characters, as patterns of wide and narrow bars.
   * The 9 least-significant bits of each int correspond to the pattern of wide and narrow.
   */
  public static final int[] encodings = {
      0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, // 0-9
      0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, // A-J
      0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016, // K-T
      0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x094, // U-*
      0x0A8, 0x0A2, 0x08A, 0x02A // $-%
  };

  public static final int asteriskPattern = encodings[39];

  public final boolean usingChecksum;
  public final boolean extendedMode;
  public final StringBuilder decodedText;
  public final int[] counters;

  /**
   * Creates a reader that can be configured to check the last character as a check digit.
   * It will not decode "extended Code 39" sequences.
   *
   * @param usingChecksum if true, treat the last data character as a check digit, not
   * data, and verify that the checksum passes.
   */
  public Code39Reader(boolean usingChecksum) {
    this.usingChecksum = usingChecksum;
    this.extendedMode = false;
    decodedText = new StringBuilder(20);
    counters = new int[9];
  }

  @Override
  public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    int[] counters = this.counters;
    Arrays.fill(counters, 0);
    StringBuilder result = decodedText;
    result.setLength(0);

    // Find the start asterisk with a quiet zone before it
    int width = row.size;
    int rowOffset = row.getNextSet(0);

    int counterPosition = 0;
    int patternStart = rowOffset;
    boolean isWhite = false;
    int patternLength = counters.length;
    int[] start = null;

    for (int i = rowOffset; i < width; i++) {
      if (row.get(i) != isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          if (patternFromWidths(counters) == asteriskPattern && row.isRange(Math.max(0, patternStart - (i - patternStart) / 2), patternStart, false)) {
            start = new int[]{patternStart, i};
            break;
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
    if (start == null) {
      throw NotFoundException.INSTANCE;
    }

    int nextStart = row.getNextSet(start[1]);
    int lastStart;
    boolean end;
    do {
      recordPattern(row, nextStart, counters);
      int pattern = patternFromWidths(counters);
      if (pattern < 0) {
        throw NotFoundException.INSTANCE;
      }
      // Look up the character encoded by this pattern
      int index = 0;
      while (index < encodings.length && encodings[index] != pattern) {
        index++;
      }
      if (index >= encodings.length) {
        throw NotFoundException.INSTANCE;
      }
      char decodedGuess = ALPHABET[index];
      result.append(decodedGuess);
      lastStart = nextStart;
      nextStart += counters[0] + counters[1] + counters[2] + counters[3] + counters[4]
          + counters[5] + counters[6] + counters[7] + counters[8];
      end = decodedGuess == '*';
      // Read until a '*' or NotFoundException is encountered
      nextStart = row.getNextSet(nextStart);
    } while (!end);
    result.setLength(result.length() - 1); // remove asterisk

    // Look for whitespace after pattern:
    int lastPatternSize = 0;
    for (int counter : counters) {
      lastPatternSize += counter;
    }
    int whiteSpaceAfterEnd = nextStart - lastStart - lastPatternSize;
    // If 50% of last pattern size, following last pattern, is not whitespace, fail
    if (nextStart != row.size && whiteSpaceAfterEnd * 2 < lastPatternSize) {
      throw NotFoundException.INSTANCE;
    }

    if (usingChecksum) {
      int max = result.length() - 1;
      int total = 0;
      for (int i = 0; i < max; i++) {
        total += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".indexOf(decodedText.charAt(i));
      }
      if (result.charAt(max) != ALPHABET[total % 43]) {
        throw ChecksumException.getChecksumInstance();
      }
      result.setLength(max);
    }

    if (result.length() == 0) {
      // false positive
      throw NotFoundException.INSTANCE;
    }

    String resultString;
    if (extendedMode) {
      int length = result.length();
      StringBuilder decoded = new StringBuilder(length);
      for (int i = 0; i < length; i++) {
        char c = result.charAt(i);
        if (c == '+' || c == '$' || c == '%' || c == '/') {
          char next = result.charAt(i + 1);
          char decodedChar = '\0';
          switch (c) {
            case '+':
              // +A to +Z map to a to z
              if (next >= 'A' && next <= 'Z') {
                decodedChar = (char) (next + 32);
              } else {
                throw FormatException.getFormatInstance();
              }
              break;
            case '$':
              // $A to $Z map to control codes SH to SB
              if (next >= 'A' && next <= 'Z') {
                decodedChar = (char) (next - 64);
              } else {
                throw FormatException.getFormatInstance();
              }
              break;
            case '%':
              // %A to %E map to control codes ESC to US
              if (next >= 'A' && next <= 'E') {
                decodedChar = (char) (next - 38);
              } else if (next >= 'F' && next <= 'W') {
                decodedChar = (char) (next - 11);
              } else {
                throw FormatException.getFormatInstance();
              }
              break;
            case '/':
              // /A to /O map to ! to / and /Z maps to :
              if (next >= 'A' && next <= 'O') {
                decodedChar = (char) (next - 32);
              } else if (next == 'Z') {
                decodedChar = ':';
              } else {
                throw FormatException.getFormatInstance();
              }
              break;
          }
          decoded.append(decodedChar);
          // bump up i again since we read two characters
          i++;
        } else {
          decoded.append(c);
        }
      }
      resultString = decoded.toString();
    } else {
      resultString = decodedText.toString();
    }

    float left = (float) (start[1] + start[0]) / 2.0f;
    float right = (float) (lastStart + lastPatternSize / 2.0f);
    return new Result(
        resultString,
        null,
        new ResultPoint[] { new ResultPoint(left, (float) rowNumber),
                            new ResultPoint(right, (float) rowNumber)},
        BarcodeFormat.CODE_39);
  }

  public static int patternFromWidths(int[] counters) {
    int width = counters.length;
    int maxNearestWidth = 0;

    int indexOfTheMostDefiantWidth = 0;
    int numWide;

    do {
      int minNearestWidth = Integer.MAX_VALUE;
      for (int counter : counters) {
        if (counter < minNearestWidth && counter > maxNearestWidth) {
          minNearestWidth = counter;
        }
      }
      maxNearestWidth = minNearestWidth;

      numWide = 0;
      int counterWidth = 0;
      int pattern = 0;
      for (int i = 0; i < width; i++) {
        int counter = counters[i];
        if (counter > maxNearestWidth) {
          pattern |= 1 << width - 1 - i;
          numWide++;
          counterWidth += counter;
        }
      }
      if (numWide == 3) {
        for (; indexOfTheMostDefiantWidth < width && numWide > 0; indexOfTheMostDefiantWidth++) {
          int counter = counters[indexOfTheMostDefiantWidth];
          if (counter > maxNearestWidth) {
            numWide--;
            if (counter * 2  >= counterWidth) {
              return -1;
            }
          }
        }
        return pattern;
      }
    } while (numWide > 3);

    return -1;
  }

}
