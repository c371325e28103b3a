package unnamed;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * A ZXing parsed result of type TEXT whose display result is the first constructor argument,
 * unchanged.
 */
public final class TextMessage extends ParsedResult {
    public final String text;

    public TextMessage(String text, String str) {
        super(ParsedResultType.TEXT);
        this.text = text;
    }


    @Override
    public String getDisplayResult() {
        return this.text;
    }
}
