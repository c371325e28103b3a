/*
 * Decodes the five-digit UPC/EAN supplemental barcode that follows a start guard in a row of bits.
 * decodeRow reads five digits, builds a parity mask from which digits used G patterns, finds the
 * check digit whose pattern matches and verifies the checksum. It then turns the digits into a
 * suggested price stored as metadata, reusing counters and result, which are reset on every call.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

public final class UpcEanExtension5Reader {

  /**
   * The index is the check digit, and each entry has a bit for every G-parity digit with the first
   * digit highest; for example 9 maps to 0x05, so the third and fifth digits are G.
   */
  public static final int[] checkDigitPatterns = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

  public final int[] counters = new int[4];
  public final StringBuilder result = new StringBuilder();

  
  public Result decodeRow(int rowNumber, BitArray row, int[] startGuardRange)
      throws NotFoundException {

    StringBuilder result = this.result;
    result.setLength(0);

    int[] counters = this.counters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.size;
    int rowOffset = startGuardRange[1];

    int checkParity = 0;

    // The loop also stops when rowOffset passes the row end, and the length check below then
    // rejects the partial result.
    for (int x = 0; x < 5 && rowOffset < end; x++) {
      // Values of 10 or more mark a G-pattern match, hence % 10 for the digit and the >= 10 test
      // for parity.
      int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.L_AND_G_PATTERNS);
      result.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        checkParity |= 1 << (4 - x);
      }
      if (x != 4) {
        // Between digits, skip to the next set bit and then the next unset one to pass the
        // separator; after the fifth digit rowOffset stays at its end.
        rowOffset = row.getNextUnset(row.getNextSet(rowOffset));
      }
    }

    if (result.length() != 5) {
      throw NotFoundException.INSTANCE;
    }

    for (int checkDigit = 0; checkDigit < 10; checkDigit++) {
      if (checkParity == checkDigitPatterns[checkDigit]) {
        // checksum over the five digits must match the parity pattern's digit
        CharSequence s = result.toString();
        int length = s.length();
        // Worked example for 51234: indices 3 and 1 sum to 4, times 3 is 12; adding indices 4, 2
        // and 0 gives 23; times 3 is 69, so the check digit must be 9.
        int sum = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
          sum += s.charAt(i) - '0';
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
          sum += s.charAt(i) - '0';
        }
        sum *= 3;
        if (sum % 10 != checkDigit) {
          throw NotFoundException.INSTANCE;
        }

        String resultString = result.toString();
        Map<ResultMetadataType,Object> extensionData;
        if (resultString.length() == 5) {
          String currency = null;
          String value = null;
          // The first digit picks a currency prefix; 90000 leaves both currency and value null, so
          // no price metadata is attached.
          switch (resultString.charAt(0)) {
            case '0':
              currency = "拢";
              break;
            case '5':
              currency = "$";
              break;
            case '9':
              switch (resultString) {
                case "90000":
                  // no suggested price
                  break;
                case "99991":
                  value = "0.00";
                  break;
                case "99990":
                  value = "Used";
                  break;
                default:
                  currency = "";
                  break;
              }
              break;
            default:
              currency = "";
              break;
          }
          if (currency != null) {
            // The last four digits are hundredths: 51234 gives 1234, then units 12 and hundredths
            // 34, so $12.34, and 50005 pads to $0.05.
            int lastDecimal = Integer.parseInt(resultString.substring(1));
            String unitsString = String.valueOf(lastDecimal / 100);
            int hundredths = lastDecimal % 100;
            String hundredthsString = hundredths < 10 ? "0" + hundredths : String.valueOf(hundredths);
            value = new StringBuilder(currency)
                .append(unitsString)
                .append('.')
                .append(hundredthsString)
                .toString();
          }
          if (value != null) {
            extensionData = new EnumMap<>(ResultMetadataType.class);
            extensionData.put(ResultMetadataType.SUGGESTED_PRICE, value);
          } else {
            extensionData = null;
          }
        } else {
          extensionData = null;
        }

        // The result's points run from the middle of the start guard to the offset after the last
        // digit.
        Result extensionResult =
            new Result(resultString, null,
                       new ResultPoint[] {
                           new ResultPoint((startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber),
                           new ResultPoint(rowOffset, rowNumber),
                       },
                       BarcodeFormat.UPC_EAN_EXTENSION);
        if (extensionData != null) {
          extensionResult.putAllMetadata(extensionData);
        }
        return extensionResult;
      }
    }
    throw NotFoundException.INSTANCE;
  }

}
