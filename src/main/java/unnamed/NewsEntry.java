/*
 * An Address subtype holding a text and a category, reported with the type "news". Two entries are
 * equal when their texts match exactly and their categories match ignoring case; hashCode
 * lowercases the category so that equal entries hash alike. joinItems joins the texts of several
 * entries with commas, folding lines that grow past 76 characters.
 */
package unnamed;

import javax.mail.Address;
import java.util.Locale;

public class NewsEntry extends Address {
    public static final long serialVersionUID = -4203797299824684143L;
    public String text;
    public String category;


    public NewsEntry() {
    }


    public static String joinItems(Address[] items) {
        if (items == null || items.length == 0) {
            return null;
        }

        // Every item must be a NewsEntry, or a ClassCastException is thrown; a null first text
        // throws as well.
        StringBuilder stringBuilder = new StringBuilder(((NewsEntry) items[0]).text);
        // Holds the length of the current output line, including commas.
        int 第1行开头 = stringBuilder.length();
        for (int i = 1; i < items.length; i++) {

            stringBuilder.append(",");
            第1行开头++;//逗号1
            String textElement = ((NewsEntry) items[i]).text;

            // 行长超过76时折行
            if (textElement.length() + 第1行开头 > 76) {
                // The comma stays at the end of the previous line. At 70 characters, the comma
                // makes 71, and a 10-character text would reach 81, so a fold comes first.
                stringBuilder.append("\r\n\t");
                // The tab is counted as 8 columns, so the count after the example text is 18.
                第1行开头 = 8/*缩进*/;
            }

            stringBuilder.append(textElement);
            第1行开头 += textElement.length();
        }
        return stringBuilder.toString();
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NewsEntry)) {
            return false;
        }
        NewsEntry other = (NewsEntry) obj;
        //必须首先检查是否为空，因为text可能是空的
        if (text == null && other.text != null) return false;
        if (text != null && !text.equals(other.text)) return false;
        if (this.category == null && other.category != null) return false;
        if (this.category != null && !this.category.equalsIgnoreCase(other.category)) return false;

        return true;
    }

    @Override
    public String getType() {
        return "news";
    }

    @Override
    public int hashCode() {
        int hash = 0;
        if (this.text != null) hash += this.text.hashCode();
        // Locale.ENGLISH keeps the lowercasing independent of the default locale, so the hash
        // stays stable for equal entries.
        if (this.category != null) hash += this.category.toLowerCase(Locale.ENGLISH).hashCode();
        return hash;
    }


    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Creates a new instance, removing all whitespace from the specified string.
     */
    public NewsEntry(String symbol) {
        // For example, " a b\tc " becomes "abc"; a null symbol throws.
        this.text = symbol.replaceAll("\\s+", "");
        this.category = null;
    }
}
