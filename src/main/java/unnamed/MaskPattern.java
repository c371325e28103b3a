/*
 * Implements the eight QR code data mask patterns used with ZXing's BitMatrix. Each pattern
 * decides from row i and column i2 whether a module is inverted, and applyMask flips every such
 * module in a square matrix. getPattern maps a mask reference from 0 to 7 onto the shared
 * instances in PATTERNS.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public abstract class MaskPattern {

    /**
     * Order matters: index n must hold the pattern with mask reference n, because getPattern
     * indexes this array directly.
     */
    public static final MaskPattern[] PATTERNS = {
            new SumEvenPattern(null),
            new RowEvenPattern(null),
            new ColumnModThreePattern(null),
            new SumModThreePattern(null),
            new HalfRowThirdColumnPattern(null),
            new ProductModThreePattern(null),
            new ProductModThreeParityPattern(null),
            new ProductSumParityPattern(null)
    };

    /**
     * The argument is ignored; every subclass passes null.
     */
    public MaskPattern(MaskPattern pattern) {
    }

    public abstract boolean isMasked(int i, int i2);

    /**
     * Walks an i by i square. isMasked takes (row, column) while BitMatrix.flip takes (x, y), so
     * the arguments are swapped to flip column i3 of row i2. Applying the same mask twice restores
     * the matrix.
     */
    public final void applyMask(BitMatrix bitMatrix, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            for (int i3 = 0; i3 < i; i3++) {
                if (isMasked(i2, i3)) {
                    bitMatrix.flip(i3, i2);
                }
            }
        }
    }

    /**
     * Accepts only 0 to 7; any other value throws IllegalArgumentException.
     */
    public static MaskPattern getPattern(int i) {
        if (i >= 0) {
            if (i <= 7) {
                return PATTERNS[i];
            }
        }
        throw new IllegalArgumentException();
    }

    private static final class SumEvenPattern extends MaskPattern {
        public SumEvenPattern(SumEvenPattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return ((i + i2) & 1) == 0;
        }
    }

    private static final class RowEvenPattern extends MaskPattern {
        public RowEvenPattern(RowEvenPattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return (i & 1) == 0;
        }
    }

    private static final class ColumnModThreePattern extends MaskPattern {
        public ColumnModThreePattern(ColumnModThreePattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return i2 % 3 == 0;
        }
    }

    private static final class SumModThreePattern extends MaskPattern {
        public SumModThreePattern(SumModThreePattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return (i + i2) % 3 == 0;
        }
    }

    /**
     * Example: row 3, column 4 gives 1 + 1 = 2, which is even, so that module is masked.
     */
    private static final class HalfRowThirdColumnPattern extends MaskPattern {
        public HalfRowThirdColumnPattern(HalfRowThirdColumnPattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return (((i / 2) + (i2 / 3)) & 1) == 0;
        }
    }

    /**
     * Masked only when the product is both even and divisible by 3. For example, row 2, column 3
     * gives 6, so 0 + 0 = 0.
     */
    private static final class ProductModThreePattern extends MaskPattern {
        public ProductModThreePattern(ProductModThreePattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            int i3 = i * i2;
            return ((i3 & 1) + (i3 % 3)) == 0;
        }
    }

    /**
     * Example: row 1, column 1 gives product 1, so 1 + 1 = 2, even, and masked. Row 1, column 2
     * gives 0 + 2 = 2, so it is masked too.
     */
    private static final class ProductModThreeParityPattern extends MaskPattern {
        public ProductModThreeParityPattern(ProductModThreeParityPattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            int i3 = i * i2;
            return (((i3 & 1) + (i3 % 3)) & 1) == 0;
        }
    }

    private static final class ProductSumParityPattern extends MaskPattern {
        public ProductSumParityPattern(ProductSumParityPattern pattern) {
            super(null);
        }

        @Override
        public boolean isMasked(int i, int i2) {
            return ((((i * i2) % 3) + ((i + i2) & 1)) & 1) == 0;
        }
    }
}
