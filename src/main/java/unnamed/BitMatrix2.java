package unnamed;

/**
 * <p>Represents a 2D matrix of bytes. In function arguments below, x is the column position,
 * and y is the row position. The ordering is always x, y.</p>
 */
public final class BitMatrix2 {
    public final int width;
    public final int height;
    public final byte[][] bits;

    /**
     * Creates an empty {@code BitMatrix2}.
     *
     * @param width bit matrix width
     * @param height bit matrix height
     */
    public BitMatrix2(int width, int height) {
        // Rows come first: a cell is bits[y][x]. Out-of-range x or y throws
        // ArrayIndexOutOfBoundsException.
        this.bits = new byte[height][width];
        this.width = width;
        this.height = height;
    }


    public byte getBit(int x, int y) {
        return bits[y][x];
    }

    public void setBit(int x, int y, boolean val) {
        bits[y][x] = (byte) (val ? 1 : 0);
    }

    /**
     * Accepts any value, unlike setBit; values other than 0 and 1 print as blanks in toString.
     */
    public void setValue(int x, int y, int val) {
        bits[y][x] = (byte) (val);
    }

    /**
     * @return a string representation of the bit matrix
     */
    @Override
    public String toString() {
        // Each cell takes two characters, plus one newline per row. A 3×2 matrix yields 14
        // characters, and the builder grows past the initial capacity when needed.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                switch (bits[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
