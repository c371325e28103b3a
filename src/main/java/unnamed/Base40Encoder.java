/*
 * Packs characters into base-40 values and writes each group of three values to context.codewords
 * as two chars. encode reads characters from context.pos, adding one or more values per character
 * to a local buffer. For each character it checks the cost of the buffer's complete triplets
 * against the data capacity that updateSymbolInfo sets. It stops at the end of the input, or when
 * CodeScanner.lookAhead picks another mode at a triplet boundary. At the end of the input,
 * rollbackAndEncode gives back trailing characters that would not fit. finish then writes what is
 * left and sets context.newEncoding back to 0.
 */
package unnamed;

public class Base40Encoder implements Encoder {

    /**
     * Needs at least three values in the buffer and consumes exactly the first three. For example
     * 14, 15, 16 gives 22400 + 600 + 16 + 1 = 23017, written as 89 and 233. Every value is below
     * 40, so the sum is at most 64000 and c1 never goes past 250.
     */
    public static void encodeTriplet(EncoderContext context, StringBuilder buffer) {
        int t1 = buffer.charAt(0);
        int t2 = buffer.charAt(1);
        int t3 = buffer.charAt(2);
        int value = (t1 * 1600) + (t2 * 40) + t3 + 1;
        char c1 = (char) (value / 256);
        char c2 = (char) (value % 256);
        String encoded = new String(new char[] { c1, c2 });
        context.codewords.append(encoded);
        buffer.delete(0, 3);
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            context.pos++;
            int lastCharSize = encodeChar(c, buffer);
            // Only complete triplets count, at two codewords each; a trailing one or two values
            // cost nothing yet, so seven values count as 4.
            int unwrittenCharsSize = buffer.length() / 3 * 2;
            int curCodewordCount = context.getCodewordCount() + unwrittenCharsSize;
            context.updateSymbolInfo(curCodewordCount);
            int available = context.symbolInfo.dataCapacity - curCodewordCount;
            if (!context.hasMoreCharacters()) {
                // Avoid having a single C1 left in the last triplet.
                StringBuilder removed = new StringBuilder();
                if (buffer.length() % 3 == 2) {
                    // With two values left over, the last character is rolled back unless exactly
                    // two codewords are free, which is the space a padded triplet needs.
                    if (available < 2 || available > 2) {
                        lastCharSize = rollbackAndEncode(context, buffer, removed, lastCharSize);
                    }
                }
                // Keeps giving back characters while one value is left over. It stops only when
                // that value's character took at most three values and exactly one codeword is
                // free, because finish handles that case.
                while (buffer.length() % 3 == 1 && ((lastCharSize <= 3 && available != 1) || lastCharSize > 3)) {
                    lastCharSize = rollbackAndEncode(context, buffer, removed, lastCharSize);
                }
                break;
            }
            // The mode is only checked when the buffer holds whole triplets, so a switch never
            // leaves a partial triplet behind.
            if (buffer.length() % 3 == 0) {
                int newMode = CodeScanner.lookAhead(context.msg, context.pos, getUnitSize());
                if (newMode != getUnitSize()) {
                    context.newEncoding = newMode;
                    break;
                }
            }
        }
        finish(context, buffer);
    }
    
    /**
     * Drops the last lastCharSize values from buffer and moves pos back one, so that character
     * stays unconsumed. It re-encodes the character now at pos into removed only to learn its
     * size, which the caller's next round uses. symbolInfo is cleared, so finish calls
     * updateSymbolInfo with no symbol set.
     */
    public final int rollbackAndEncode(EncoderContext context, StringBuilder buffer, StringBuilder removed, int lastCharSize) {
        int count = buffer.length();
        buffer.delete(count - lastCharSize, count);
        context.pos--;
        char c = context.getCurrentChar();
        lastCharSize = encodeChar(c, removed);
        context.symbolInfo = null;
        return lastCharSize;
    }

    public void finish(EncoderContext context, StringBuilder buffer) {
        int unwrittenCharsSize = buffer.length() / 3 * 2;
        int rest = buffer.length() % 3;

        int curCodewordCount = context.getCodewordCount() + unwrittenCharsSize;
        context.updateSymbolInfo(curCodewordCount);
        int available = context.symbolInfo.dataCapacity - curCodewordCount;

        if (rest == 2) {
            // Example: [14,15] becomes [14,15,0] and is written as 23001, that is 89 and 217.
            buffer.append('\0'); // Shift 1
            while (buffer.length() >= 3) {
                encodeTriplet(context, buffer);
            }
            if (context.hasMoreCharacters()) {
                context.codewords.append('\u00fe');
            }
        } else if (available == 1 && rest == 1) {
            while (buffer.length() >= 3) {
                encodeTriplet(context, buffer);
            }
            // Only 2 C1 encodable
            // Unlatch here because otherwise last C1 is decoded twice.
            // Unlatch is implicit on end of data.
            if (context.hasMoreCharacters()) {
                context.codewords.append('\u00fe');
            }
            // With one free codeword the lone value cannot form a triplet, so it is left unwritten
            // and its character is stepped back over, to be read again after this mode.
            context.pos--;
        } else if (rest == 0) {
            while (buffer.length() >= 3) {
                encodeTriplet(context, buffer);
            }
            if (available > 0 || context.hasMoreCharacters()) {
                context.codewords.append('\u00fe');
            }
        } else {
            throw new IllegalStateException("Unexpected case. Please report!");
        }
        context.newEncoding = 0;
    }

    /**
     * Returns how many values were appended. Space gives 3, '0' gives 4 and 'A' gives 14, one
     * value each. Other ASCII characters take a shift value (0, 1 or 2) followed by an index; for
     * example 'a' (97) gives 2 then 1. From 128 up, the prefix 1,30 is followed by the encoding of
     * c minus 128, so 193 gives 1,30,14 and returns 3.
     */
    public int encodeChar(char c, StringBuilder buffer) {
        if (c == ' ') {
            buffer.append((char) 3);
            return 1;
        }
        if (c >= '0' && c <= '9') {
            buffer.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            buffer.append((char) (c - 65 + 14));
            return 1;
        }
        if (c >= '\0' && c <= 31) {
            buffer.append((char) 0); // Shift 1 set
            buffer.append((char) c);
            return 2;
        }
        if (c >= '!' && c <= '/') {
            buffer.append((char) 1); // Shift 2 set
            buffer.append((char) (c - 33));
            return 2;
        }
        if (c >= ':' && c <= '@') {
            buffer.append((char) 1); // Shift 2 set
            buffer.append((char) (c - 58 + 15));
            return 2;
        }
        if (c >= '[' && c <= '_') {
            buffer.append((char) 1); // Shift 2 set
            buffer.append((char) (c - 91 + 22));
            return 2;
        }
        if (c >= '`' && c <= 127) {
            buffer.append((char) 2); // Shift 3 set
            buffer.append((char) (c - 96));
            return 2;
        }
        if (c >= 128) {
            buffer.append("\1\u001E"); // Shift 2, Upper Shift
            int len = 2;
            len += encodeChar((char) (c - 128), buffer);
            return len;
        }
        throw new IllegalArgumentException("Illegal character: " + c);
    }

    public int getUnitSize() {
        return 1;
    }
}
