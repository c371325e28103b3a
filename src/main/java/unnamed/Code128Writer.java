package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This object renders a CODE128 code as a {@link BitMatrix}.
 */
public final class Code128Writer extends LinearBarcodeWriter {

  // Pattern indices used while encoding
  private static final int CODE_START_B = 104;
  private static final int CODE_START_C = 105;
  private static final int CODE_CODE_B = 100;
  private static final int CODE_CODE_C = 99;
  private static final int CODE_STOP = 106;
  private static final int CODE_FNC_1 = 102;
  private static final int CODE_FNC_2 = 97;
  private static final int CODE_FNC_3 = 96;
  /**
   * Same value as CODE_CODE_B; 100 means FNC4 inside code B and a switch to B from code C.
   */
  private static final int CODE_FNC_4_B = 100;

  /**
   * Encode the contents following specified format.
   */
  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {

    if (format != BarcodeFormat.CODE_128) {
      throw new IllegalArgumentException(StringHelper.concat("Can only encode CODE_128, but got ", format));
    }

    return super.encode(contents, format, width, height, hints);
  }

  @Override
  public boolean[] encodeToBits(String contents) {
    int length = contents.length();
    // Length is limited to 1 to 80 characters, each escape counting as one.
    if (length < 1 || length > 80) {
      throw new IllegalArgumentException(StringHelper.concat(
          "Contents length should be between 1 and 80 characters, but got ",
          length));
    }

    for (int i = 0; i < length; i++) {
      char c = contents.charAt(i);
      switch (c) {
        case '\u00F1':
        case '\u00F2':
        case '\u00F3':
        case '\u00F4':
          break;
        default:
          if (c < ' ' || c > '~') {
            throw new IllegalArgumentException("Bad character in input: " + c);
          }
      }
    }

    Collection<int[]> patterns = new ArrayList<>(); // temporary storage for patterns
    int checkSum = 0;
    int checkWeight = 1;
    int codeSet = 0; // selected code (CODE_CODE_B or CODE_CODE_C)
    int position = 0; // position in contents

    while (position < length) {
      //Select code to use
      int newCodeSet;
      // Entering code C needs 4 digits but staying needs only 2, since a switch costs a symbol.
      // Example: "1234" starts in C, "12ab" starts in B.
      int minLengthToMakeCodeC = codeSet == CODE_CODE_C ? 2 : 4;
      if (isDigits(contents, position, minLengthToMakeCodeC)) {
        newCodeSet = CODE_CODE_C;
      } else {
        newCodeSet = CODE_CODE_B;
      }

      //Get the pattern index
      int patternIndex;
      // On a code change this pass emits only the start or switch symbol and leaves position
      // unchanged; the next pass encodes the character.
      if (newCodeSet == codeSet) {
        // Encode the current character
        // First handle escapes
        switch (contents.charAt(position)) {
          case '\u00F1':
            patternIndex = CODE_FNC_1;
            break;
          case '\u00F2':
            patternIndex = CODE_FNC_2;
            break;
          case '\u00F3':
            patternIndex = CODE_FNC_3;
            break;
          case '\u00F4':
            patternIndex = CODE_FNC_4_B;
            break;
          default:
            // Then handle normal characters otherwise
            if (codeSet == CODE_CODE_B) {
              // Code B values are the character minus space, e.g. 'A' is 65 - 32 = 33.
              patternIndex = contents.charAt(position) - ' ';
            } else { // CODE_CODE_C
              // Code C packs two digits into one symbol, e.g. "42" gives index 42.
              patternIndex = Integer.parseInt(contents.substring(position, position + 2));
              position++; // Also incremented below
            }
        }
        position++;
      } else {
        // Should we change the current code?
        // Do we have a code set?
        if (codeSet == 0) {
          // No, we don't have a code set
          patternIndex = newCodeSet == CODE_CODE_B ? CODE_START_B : CODE_START_C;
        }
        else {
          // Yes, we have a code set
          patternIndex = newCodeSet;
        }
        codeSet = newCodeSet;
      }

      // Get the pattern
      patterns.add(Code128Patterns.CODE_PATTERNS[patternIndex]);

      // Compute checksum
      checkSum += patternIndex * checkWeight;
      // Weight stays 1 while position is 0, so the start symbol and first character both weigh 1;
      // each later symbol weighs one more.
      if (position != 0) {
        checkWeight++;
      }
    }

    // Compute and append checksum
    checkSum %= 103;
    // Example: start B (104) then 'A' (33) gives 104*1 + 33*1 = 137, and 137 mod 103 = 34 is the
    // check symbol.
    patterns.add(Code128Patterns.CODE_PATTERNS[checkSum]);

    // Append stop code
    patterns.add(Code128Patterns.CODE_PATTERNS[CODE_STOP]);

    // Compute code width
    int codeWidth = 0;
    // The total width is the sum of every pattern element, so the result array is sized exactly.
    for (int[] pattern : patterns) {
      for (int width : pattern) {
        codeWidth += width;
      }
    }

    // Compute result bits
    boolean[] result = new boolean[codeWidth];
    int pos = 0;
    for (int[] pattern : patterns) {
      // Every pattern starts with a bar, and pos advances by the width appendPattern reports.
      pos += appendPattern(result, pos, pattern, true);
    }

    return result;
  }

  private static boolean isDigits(CharSequence value, int start, int length) {
    int end = start + length;
    int last = value.length();
    for (int i = start; i < end && i < last; i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        if (c != '\u00F1') {
          return false;
        }
        end++; // ignore FNC1
      }
    }
    return end <= last; // end > last if we've run out of string
  }
}
