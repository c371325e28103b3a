/*
 * Base for one-dimensional barcode writers. A subclass turns the contents into an array of
 * modules, and encode scales it into a matrix. The output is at least as wide as the code plus
 * margin and at least one row tall. Each true module becomes a rectangle call covering its columns
 * and the full height.
 */
package unnamed;

import java.util.Map;

public abstract class LinearBarcodeWriter implements BarcodeWriter
{
   @Override
   public BitMatrix encode(final String contents, final BarcodeFormat barcodeFormat, final int width, final int height, final Map<EncodeHintType, ?> map) {
      if (contents.isEmpty()) {
         throw new IllegalArgumentException("Found empty contents");
      }
      if (width < 0 || height < 0) {
         throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
      }
      // The default margin of 10 can be replaced through the MARGIN hint, which is cast to
      // Integer.
      int margin = this.getDefaultMargin();
      if (map != null) {
         final Integer marginHint = (Integer)map.get(EncodeHintType.MARGIN);
         if (marginHint != null) {
            margin = marginHint;
         }
      }
      final boolean[] code = this.encodeToBits(contents);
      final int length = code.length;
      // leftPadding is the whole number of pixels per module, and start centres the code. For
      // example, 50 modules with margin 10 and width 200 give 3 pixels per module and start 25, so
      // the code spans x 25 to 174. A width of 0 gives width 60, 1 pixel per module and start 5.
      final int fullWidth = length + margin;
      final int outputWidth = Math.max(width, fullWidth);
      final int outputHeight = Math.max(1, height);
      final int leftPadding = outputWidth / fullWidth;
      final int start = (outputWidth - length * leftPadding) / 2;
      final BitMatrix bitMatrix = new BitMatrix(outputWidth, outputHeight);
      int inputX = 0;
      int outputX = start;
      while (inputX < length) {
         if (code[inputX]) {
            bitMatrix.a(outputX, 0, leftPadding, outputHeight);
         }
         inputX += 1;
         outputX += leftPadding;
      }
      return bitMatrix;
   }

   public abstract boolean[] encodeToBits(final String contents);

   public int getDefaultMargin() {
      return 10;
   }

   /**
    * Writes each width as a run of the current value, flipping the value after each run, and
    * returns the number of cells written. For example, {2, 1} starting true at pos 0 writes T, T,
    * F and returns 3. target must have room.
    */
   public static int appendPattern(final boolean[] target, int pos, final int[] pattern, boolean startColor) {
      int total = 0;
      final int[] widths = pattern;
      for (int length = widths.length, i = 0; i < length; ++i) {
         final int width = widths[i];
         for (int k = 0; k < width; ++k) {
            target[pos] = startColor;
            ++pos;
         }
         total += width;
         startColor = !startColor;
      }
      return total;
   }
}
