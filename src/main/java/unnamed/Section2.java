/*
 * Base for text sections tied to a ParsedResultType, whose toString is fixed to return describe.
 */
package unnamed;

import com.google.zxing.client.result.ParsedResultType;

public abstract class Section2 {

    public final ParsedResultType source;

    public Section2(final ParsedResultType source) {
        this.source = source;
    }

    /**
     * @return String description of the section
     */
    public abstract String describe();

    public static void appendLine(final String str, final StringBuilder strBuilder) {
        // Null or empty strings are skipped and newlines go only between entries, so appending a,
        // null, b gives a and b on two lines.
        if ((str != null) && !str.isEmpty()) {
            if (strBuilder.length() > 0) {
                strBuilder.append('\n');
            }
            strBuilder.append(str);
        }
    }

    public static void appendLines(final String[] strs, final StringBuilder strBuilder) {
        if (strs != null) {
            for (final String str : strs) {
                appendLine(str, strBuilder);
            }
        }
    }

    @Override
    public final String toString() {
        return describe();
    }

}
