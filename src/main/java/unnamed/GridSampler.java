/*
 * Samples a grid of points from a source matrix into a new matrix. The first overload builds a
 * PerspectiveTransform from eight corner coordinate pairs and delegates to the second. For each
 * row, the second overload fills points with cell centres (x + 0.5, y + 0.5), passes them to the
 * transform, and treats the values left there as source coordinates. Points one position outside
 * the source are pulled onto its edge, points further out raise NotFoundException, and each point
 * whose source test is true has its cell passed to c on the new matrix.
 */
package unnamed;

public final class GridSampler
{
   public static GridSampler INSTANCE;

   static {
      GridSampler.INSTANCE = new GridSampler();
   }

   public BitMatrix sampleGrid(
      BitMatrix bitsMatrix, int width, int height, float p1x, float p1y, float p2x, float p2y
      , float p3x, float p3y, float p4x, float p4y, 
      float p1Tx, float p1Ty, float p2Tx, float p2Ty, float p3Tx, float p3Ty, float p4Tx, float p4Ty) throws NotFoundException {

      // create a perspective transform object
      // and pass it to the sampleGrid method
      PerspectiveTransform trans = PerspectiveTransform.a(
         p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y,
         p1Tx, p1Ty, p2Tx, p2Ty, p3Tx, p3Ty, p4Tx, p4Ty );

      return sampleGrid(bitsMatrix, width, height, trans);
   }

	/**
	 * The parameter named height is the number of sample points per row, and rowCount is the
	 * number of rows.
	 */
	public BitMatrix sampleGrid(final BitMatrix maxArea, final int height, final int rowCount, final PerspectiveTransform perspectiveTransform) throws NotFoundException {
      if (height <= 0 || rowCount <= 0) {
         throw NotFoundException.b;
      }

      // create a new BitMatrix object  
      final BitMatrix bitMatrix = new BitMatrix(height, rowCount);

      // create an array of floats of length 2 times the height
      final float[] points = new float[height * 2];

      // loop over the rows
      for (int y = 0; y < rowCount; ++y) {
         final int length = points.length;
         final float rowCenter = y + 0.5f;
         
         for (int k = 0; k < length; k += 2) {
            // store the sample point for this column
            points[k] = k / 2 + 0.5f;
            points[k + 1] = rowCenter;
         }
         perspectiveTransform.a(points);
         // The adjustments below are applied to the points array before the sampling loop reads
         // it.
         int nudged = 1;
         final int maxX = maxArea.a;
         final int maxY = maxArea.b;
         // Walks in from the left end, clamping x or y equal to -1 or the source size onto the
         // edge. It throws if a point is further out, and stops at the first point that needs no
         // change. For example, with maxX 100, x 100 becomes 99, x -1 becomes 0, and x 101 throws.
         // Casting to int truncates toward zero, so -0.5 counts as 0.
         for (int offset = 0; offset < points.length && nudged != 0; offset += 2) {
            final int pointX = (int)points[offset];
            final int pointY = (int)points[offset + 1];
            if (pointX < -1 || pointX > maxX || pointY < -1 || pointY > maxY) {
               throw NotFoundException.b;
            }
            if (pointX == -1) {
               points[offset] = 0.0f;
               nudged = 1;
            }
            else if (pointX == maxX) {
               points[offset] = (float)(maxX - 1);
               nudged = 1;
            }
            else {
               nudged = 0;
            }
            if (pointY == -1) {
               points[offset + 1] = 0.0f;
               nudged = 1;
            }
            else if (pointY == maxY) {
               points[offset + 1] = (float)(maxY - 1);
               nudged = 1;
            }
         }
         // Applies the same checks from the right end of the row.
         for (int offset = points.length - 2, nudgedBack = 1; offset >= 0 && nudgedBack != 0; offset -= 2) {
            final int pointX = (int)points[offset];
            final int pointY = (int)points[offset + 1];
            if (pointX < -1 || pointX > maxX || pointY < -1 || pointY > maxY) {
               throw NotFoundException.b;
            }
            if (pointX == -1) {
               points[offset] = 0.0f;
               nudgedBack = 1;
            }
            else if (pointX == maxX) {
               points[offset] = (float)(maxX - 1);
               nudgedBack = 1;
            }
            else {
               nudgedBack = 0;
            }
            if (pointY == -1) {
               points[offset + 1] = 0.0f;
               nudgedBack = 1;
            }
            else {
               if (pointY != maxY) {
                  continue;
               }
               points[offset + 1] = (float)(maxY - 1);
               nudgedBack = 1;
            }
         }
         // Points between the two checked ends are not bounds-checked above, so an index error
         // from the source test is reported as NotFoundException.
         for (int offset = 0; offset < length; offset += 2) {
            try {
               if (maxArea.b((int)points[offset], (int)points[offset + 1])) {
                  bitMatrix.c(offset / 2, y);
               }
            }
            catch (ArrayIndexOutOfBoundsException ex) {
               throw NotFoundException.b;
            }
         }
      }
      return bitMatrix;
	}
}
