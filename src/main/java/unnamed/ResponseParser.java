/*
 * The base for parsers that turn a Result into a typed Payload. parseResult offers the result to
 * each PARSERS entry in array order and returns the first non-null payload. If no parser returns
 * one, it falls back to a TextMessage of the raw text. The static helpers serve the subclasses:
 * they strip a byte-order mark, read URL query parameters, check digit runs, extract escaped
 * values that follow a key, and convert hex digits.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class ResponseParser {

  // Tried in this order; the first parser that returns a payload wins.
  public static final ResponseParser[] PARSERS = {
    new MeBkmResultParser(),
    new SecondResponseParser(),
    new ThirdResponseParser(),
    new FourthResponseParser(),
    new FifthResponseParser(),
    new SixthResponseParser(),
    new SeventhResponseParser(),
    new EighthResponseParser(),
    new NinthResponseParser(),
    new TenthResponseParser(),
    new EleventhResponseParser(),
    new SmsResultParser(),
    new ThirteenthResponseParser(),
    new FourteenthResponseParser(),
    new FifteenthResponseParser(),
    new ResultValidator(),
    new SeventeenthResponseParser(),
    new EighteenthResponseParser(),
    new NineteenthResponseParser(),
    new TwentiethResponseParser()
  };

  public static final Pattern DIGITS = Pattern.compile("\\d+");
  public static final Pattern AMPERSAND = Pattern.compile("&");
  public static final Pattern EQUALS = Pattern.compile("=");

  public static String[] wrapAsArray(String s) {
    return s == null ? null : new String[] { s };
  }

  public static String getMessage(Result result) {
    String s = result.text;
    // A leading U+FEFF byte-order mark is dropped so parsers see the real first character; text
    // without one is returned unchanged.
    return s.startsWith("\ufeff") ? s.substring(1) : s;
  }

  /**
   * Returns null when there is no '?'. Otherwise it returns a map of the parameters after it, with
   * values URL-decoded and keys left as they are. Pairs without '=' and values that fail to decode
   * are skipped, and a repeated key keeps its last value. For example, x?a=1&b=c=d&e maps a to 1
   * and b to c=d.
   */
  public static Map<String, String> parseQuery(String url) {
    int questionMarkIndex = url.indexOf('?');
    if (questionMarkIndex < 0) {
      return null;
    }
    Map<String, String> parameters = new HashMap<>(3);
    for (String parameter : AMPERSAND.split(url.substring(questionMarkIndex + 1))) {
      String[] keyValue = EQUALS.split(parameter, 2);
      if (keyValue.length != 2) {
        continue;
      }
      String key = keyValue[0];
      String value = keyValue[1];
      try {
        value = urlDecode(value);
        parameters.put(key, value);
      } catch (IllegalArgumentException iae) {
        // continue; invalid data such as an escape like %0t
      }
    }
    return parameters;
  }

  /**
   * True only if the whole sequence is digits and its length equals the expected one: ("12345", 5)
   * is true but ("12345", 4) is false.
   */
  public static boolean isAllDigits(CharSequence s, int length) {
    return s != null && length > 0 && length == s.length() && DIGITS.matcher(s).matches();
  }

  public static boolean hasDigitsAt(CharSequence s, int offset, int length) {
    if (s == null || length <= 0) {
      return false;
    }
    // False when the window from offset of the given length runs past the end; otherwise only that
    // slice must be digits. For example, ("ab123", 2, 3) is true.
    int max = offset + length;
    if (s.length() < max) {
      return false;
    }
    return DIGITS.matcher(s.subSequence(offset, max)).matches();
  }

  /**
   * Collects each value that follows an occurrence of key, up to the next unescaped endChar. It
   * removes escaping backslashes, optionally trims, and drops empty values. It returns null when
   * nothing remains, and it stops scanning entirely at the first key that has no end character.
   */
  public static String[] splitValues(String key, String data, char endChar, boolean trim) {
    int dataLength = data.length();
    List<String> values = null;
    int i = 0;
    scanForNextKey:
    while (i < dataLength) {

      int keyStart = data.indexOf(key, i);
      if (keyStart < 0) {
        break;
      }
      i = keyStart + key.length();

      boolean foundClosingApostrophe = true;
      while (foundClosingApostrophe) {

        // Find the next end character; escaped ones are skipped below.
        int closingApostrophe = data.indexOf(endChar, i);
        if (closingApostrophe < 0) { // No terminating character: stop scanning
          i = dataLength;
          break scanForNextKey;
        }

        // An odd run of backslashes right before the end character means it is escaped, so the
        // search resumes after it; an even run, including zero, ends the value. For example, with
        // K: and ';', K:a\;b; yields a;b.
        int closingApostrophe2 = closingApostrophe - 1;
        // Count backslashes before closing apostrophe.
        int backslashCount = 0;
        while (closingApostrophe2 >= 0 && data.charAt(closingApostrophe2) == '\\') {
          backslashCount++;
          closingApostrophe2--;
        }
        // An odd number of immediately preceding backslashes means that the apostrophe is escaped
        foundClosingApostrophe = backslashCount % 2 != 0;
        if (foundClosingApostrophe) {
          // Skip past the escaped apostrophe; we'll find the next one eventually
          i = closingApostrophe + 1;
        } else {

          if (values == null) {
            values = new ArrayList<>(3); // lame estimate
          }

          String value = data.substring(keyStart + key.length(), closingApostrophe);

          // Drop the backslashes that escape the following character
          int unescapedApostrophe = value.indexOf('\\');
          if (unescapedApostrophe >= 0) {
            int valueLength = value.length();
            StringBuilder unescaped = new StringBuilder(valueLength - 1);
            unescaped.append(value.toCharArray(), 0, unescapedApostrophe);
            boolean nextIsEscaped = false;
            while (unescapedApostrophe < valueLength) {
              char nextChar = value.charAt(unescapedApostrophe);
              if (nextIsEscaped || nextChar != '\\') {
                unescaped.append(nextChar);
                nextIsEscaped = false;
              } else {
                nextIsEscaped = true;
              }
              unescapedApostrophe++;
            }
            value = unescaped.toString();
          }
          if (trim) {
            value = value.trim();
          }
          if (!value.isEmpty()) {
            values.add(value);
          }
          i = closingApostrophe + 1;
        }
      }
    }

    if (values == null || values.isEmpty()) {
      return null;
    }
    return values.toArray(new String[values.size()]);
  }

  /**
   * Malformed percent escapes make URLDecoder throw IllegalArgumentException, which parseQuery
   * catches to skip that pair.
   */
  public static String urlDecode(String encoded) {
    try {
      return URLDecoder.decode(encoded, "UTF-8");
    } catch (UnsupportedEncodingException ignored) {
      // can't happen
      throw new IllegalStateException(ignored);
    }
  }

  public static String firstValue(String key, String data, char endChar, boolean trim) {
    String[] values = splitValues(key, data, endChar, trim);
    return values == null ? null : values[0];
  }

  /**
   * Maps one hex digit of either case to 0 to 15, so 'b' and 'B' both give 11, and returns -1 for
   * anything else.
   */
  public static int hexValue(char c) {
    return c >= '0' && c <= '9' ? c - '0' :
            c >= 'a' && c <= 'f' ? c - 'a' + 10 :
            c >= 'A' && c <= 'F' ? c - 'A' + 10 :
            -1;
  }

  public abstract Payload tryParse(Result payload);

  /**
   * Because the first non-null payload wins, an earlier PARSERS entry shadows later ones for
   * inputs both accept. The fallback uses result.text without stripping a byte-order mark.
   */
  public static Payload parseResult(Result result) {
    for (ResponseParser parser : PARSERS) {
      Payload result2 = parser.tryParse(result);
      if (result2 != null) {
        return result2;
      }
    }
    return  new TextMessage(result.text,null);
  }
}
