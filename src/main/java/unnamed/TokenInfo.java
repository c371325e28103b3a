/*
 * Immutable holder that pairs a decode Result with a text string and a format string.
 */
package unnamed;

import com.google.zxing.Result;

public final class TokenInfo {
    public final Result result;
    public final String text;
    public final String format;

    public TokenInfo(Result result, String text, String format) {
        this.result = result;
        this.text = text;
        this.format = format;
    }
}
