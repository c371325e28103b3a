/*
 * Guesses the charset of raw barcode bytes. It returns a caller-supplied CHARACTER_SET hint if
 * there is one; otherwise it scans the bytes once, tracking in parallel whether they can still be
 * valid UTF-8, ISO-8859-1 or Shift_JIS along with counts of the character shapes each would imply.
 * A fixed order of tests on those results picks the answer, and the platform default is the last
 * resort.
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import java.nio.charset.Charset;
import java.util.Map;

public final class EncodingDetector {

  public static final String defaultEncoding = Charset.defaultCharset().name();
  /**
   * Computed once from the platform default charset; when true, any input still valid as Shift_JIS
   * is reported as SJIS.
   */
  public static final boolean isShiftJisOrEucJp = "SJIS".equalsIgnoreCase(defaultEncoding)
                                            || "EUC_JP".equalsIgnoreCase(defaultEncoding);

  
  public static String guessEncoding(byte[] rawBytes, Map<DecodeHintType,?> hints) {
    if (hints != null) {
      String characterSet = (String) hints.get(DecodeHintType.CHARACTER_SET);
      if (characterSet != null) {
        return characterSet;
      }
    }
    
    int length = rawBytes.length;
    boolean canBeISO88591 = true;
    boolean canBeShiftJIS = true;
    boolean canBeUTF8 = true;
    int utf8BytesLeft = 0;
    int utf2BytesChars = 0;
    int utf3BytesChars = 0;
    int utf4BytesChars = 0;
    int sjisBytesLeft = 0;
    int sjisKatakanaChars = 0;
    int sjisCurKatakanaWordLength = 0;
    int sjisCurDoubleBytesWordLength = 0;
    int sjisMaxKatakanaWordLength = 0;
    int sjisMaxDoubleBytesWordLength = 0;
    int isoHighOther = 0;
    
    // The BOM counts only when the array is longer than three bytes, so an input holding just the
    // BOM is not flagged by it.
    boolean utf8bom = rawBytes.length > 3 &&
        rawBytes[0] == (byte) 0xEF &&
        rawBytes[1] == (byte) 0xBB &&
        rawBytes[2] == (byte) 0xBF;
    
    // The scan stops early once all three candidates are ruled out.
    for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {
      
      int value = rawBytes[i] & 0xFF;
      
      
      // A lead byte's high bits give its sequence length; for example C3 A9 opens a two-byte
      // character (utf8BytesLeft 1, utf2BytesChars 1) and A9 closes it back to 0.
      if (canBeUTF8) {
        if (utf8BytesLeft > 0) {
          if ((value & 0x80) == 0) {
            canBeUTF8 = false;
          } else {
            utf8BytesLeft--;
          }
        } else if ((value & 0x80) != 0) {
          if ((value & 0x40) == 0) {
            canBeUTF8 = false;
          } else {
            utf8BytesLeft++;
            if ((value & 0x20) == 0) {
              utf2BytesChars++;
            } else {
              utf8BytesLeft++;
              if ((value & 0x10) == 0) {
                utf3BytesChars++;
              } else {
                utf8BytesLeft++;
                if ((value & 0x08) == 0) {
                  utf4BytesChars++;
                } else {
                  canBeUTF8 = false;
                }
              }
            }
          }
        }
      }
      
      // Bytes 0x80 to 0x9F rule out ISO-8859-1; isoHighOther counts bytes from 0xA0 up that are
      // not in the letter ranges.
      if (canBeISO88591) {
        if (value > 0x7F && value < 0xA0) {
          canBeISO88591 = false;
        } else if (value > 0x9F) {
          if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
            isoHighOther++;
          }
        }
      }
      
      if (canBeShiftJIS) {
        if (sjisBytesLeft > 0) {
          if (value < 0x40 || value == 0x7F || value > 0xFC) {
            canBeShiftJIS = false;
          } else {
            sjisBytesLeft--;
          }
        } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
          canBeShiftJIS = false;
        } else if (value > 0xA0 && value < 0xE0) {
          sjisKatakanaChars++;
          sjisCurDoubleBytesWordLength = 0;
          sjisCurKatakanaWordLength++;
          if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
            sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
          }
        } else if (value > 0x7F) {
          sjisBytesLeft++;
          
          sjisCurKatakanaWordLength = 0;
          sjisCurDoubleBytesWordLength++;
          if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
            sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
          }
        } else {
          
          sjisCurKatakanaWordLength = 0;
          sjisCurDoubleBytesWordLength = 0;
        }
      }
    }
    
    // A sequence still open at the end of the input makes that encoding invalid.
    if (canBeUTF8 && utf8BytesLeft > 0) {
      canBeUTF8 = false;
    }
    
    if (canBeShiftJIS && sjisBytesLeft > 0) {
      canBeShiftJIS = false;
    }
    
    // UTF-8 wins only with a BOM or at least one multi-byte character; in the C3 A9 example it is
    // chosen although both other candidates also survive.
    if (canBeUTF8 && (utf8bom || (utf2BytesChars + utf3BytesChars + utf4BytesChars) > 0)) {
      return "UTF8";
    }
    
    if (canBeShiftJIS && (isShiftJisOrEucJp ||
                          sjisMaxKatakanaWordLength >= 3 ||
                          sjisMaxDoubleBytesWordLength >= 3)) {
      return "SJIS";
    }
    
    // When both single-byte readings fit, Shift_JIS is preferred if the input is exactly one
    // two-katakana run or at least a tenth of the bytes are high non-letters; plain ASCII such as
    // abc gives 0 >= 3, false, so ISO8859_1, while an empty array gives 0 >= 0 and so SJIS.
    if (canBeISO88591 && canBeShiftJIS) {
      return (sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) || isoHighOther * 10 >= length
          ? "SJIS"
          : "ISO8859_1";
    }
    
    if (canBeISO88591) {
      return "ISO8859_1";
    }
    if (canBeShiftJIS) {
      return "SJIS";
    }
    if (canBeUTF8) {
      return "UTF8";
    }
    
    return defaultEncoding;
  }
  
}
