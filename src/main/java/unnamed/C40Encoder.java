package unnamed;

public final class C40Encoder extends Base40Encoder {

    public C40Encoder() {
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            int c = context.getCurrentChar();
            context.pos++;
            encodeChar((char) c, buffer);

            int unwrittenCount = buffer.length() % 3;
            if (unwrittenCount == 0) {
                encodeTriplet(context, buffer);
                int c2 = CodeScanner.lookAheadTest(context.msg, context.pos, 3);
                if (c2 != 3) {
                    context.newEncoding = c2;
                    break;
                }
            }
        }
        finish(context, buffer);
    }

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        int lastCharSize = 1;
        if (c == 13) {
            sb.append('\u0000');
        } else if (c == 42) {
            sb.append('\u0001');
        } else if (c == 62) {
            sb.append('\u0002');
        } else if (c == 32) {
            sb.append('\u0003');
        } else if (c >= 48 && c <= 57) {
            sb.append((char) ((c - 48) + 4));
        } else if (c < 65 || c > 90) {
            CodeScanner.illegalCharacter(c);
            throw null;
        } else {
            sb.append((char) ((c - 65) + 14));
        }
        return lastCharSize;
    }

    @Override
    public void finish(EncoderContext context, StringBuilder sb) {
        context.updateSymbolInfo();
        int unwrittenCount = context.symbolInfo.dataCapacity - context.getCodewordCount();
        int remaining = sb.length();
        if (remaining == 2) {
            context.codewords.append('\u00fe');
            context.pos -= 2;
            context.newEncoding = 0;
        } else if (remaining == 1) {
            context.pos--;
            if (unwrittenCount > 1) {
                context.codewords.append('\u00fe');
            }
            context.newEncoding = 0;
        }
    }

    @Override
    public int getUnitSize() {
        return 3;
    }
}
