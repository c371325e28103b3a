/*
 * Finds barcode start and stop patterns in a bit matrix by matching the widths of alternating runs
 * along rows against fixed width ratios. For each candidate, findFinderPatterns calls
 * findPatternRun once with finderPattern and once with alignmentPattern, and places the corner
 * points into an eight-slot vertex array. findPatternRun finds the first matching row and follows
 * the match down. recordPattern matches a single row, scored by patternMatchVariance. detect runs
 * the search once, and if nothing is found it searches a row-mirrored copy. It returns the matrix
 * that was searched last together with the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class FinderPatternDetector {
   public static final int[] alignmentPattern;
   public static final int[] endPattern;
   public static final int[] finderPattern;
   public static final int[] startPattern;
   
   /**
    * Matches pattern within one row, starting near column. counters holds the lengths of
    * consecutive runs. Returns the pattern's first and last x, or null.
    */
   public static int[] recordPattern(final BitMatrix bitMatrix, int column, final int row, final int width, boolean whiteFirst, final int[] pattern, final int[] counters) {
      Arrays.fill(counters, 0, counters.length, 0);
      final int length = pattern.length;
      // step back over at most three set pixels
      int drift = 0;
      // column > 0 is tested before drift, so the scan never goes left of column 0 and steps back
      // at most three positions.
      while (bitMatrix.b(column, row) && column > 0 && drift++ < 3) {
         --column;
      }
      int patternStart = column;
      int counterPosition = 0;
      int x = column;
      while (x < width) {
         // whiteFirst flips at each run boundary, so the counters alternate between positions
         // where the matrix test is true and where it is false. Every caller here passes false, so
         // the first run is of true positions.
         if (bitMatrix.b(x, row) ^ whiteFirst) {
            ++counters[counterPosition];
         }
         else {
            if (counterPosition == length - 1) {
               // Each run may differ from its scaled pattern width by at most 0.8 unit widths, and
               // the average error per position must stay below 0.42.
               if (patternMatchVariance(counters, pattern, 0.8f) < 0.42f) {
                  return new int[] { patternStart, x };
               }
               // On a miss, the window drops its first two runs, which keeps the first counter on
               // the same kind of run. For an 8-run pattern, counters 0..5 take the old 2..7, and
               // counter 6 restarts at 1 below.
               patternStart += counters[0] + counters[1];
               final int shifted = length - 2;
               System.arraycopy(counters, 2, counters, 0, shifted);
               counters[shifted] = 0;
               counters[length - 1] = 0;
               --counterPosition;
            }
            else {
               ++counterPosition;
            }
            counters[counterPosition] = 1;
            whiteFirst = !whiteFirst;
         }
         ++x;
      }
      // At the end of the row the last run may touch the edge. It is accepted only if every
      // counter is in use and the match passes, and it ends at width - 1.
      if (counterPosition != length - 1 || patternMatchVariance(counters, pattern, 0.8f) >= 0.42f) {
         return null;
      }
      return new int[] { patternStart, x - 1 };
   }
   
   /**
    * The result pairs the list with whichever matrix produced it, so callers read the points in
    * that matrix's coordinates.
    */
   public static DetectorResult detect(BinaryBitmap image, boolean multiple) {
      BitMatrix bitMatrix = image.a();
      List<ResultPoint[]> finderPatterns = findFinderPatterns(multiple, bitMatrix);
      if (finderPatterns.isEmpty()) {
         // search again on a copy turned by 180 degrees
         bitMatrix = new BitMatrix(bitMatrix.a, bitMatrix.b, bitMatrix.c, bitMatrix.d.clone());
         final int width = bitMatrix.a;
         final int height = bitMatrix.b;
         BitArray row = new BitArray(width);
         BitArray row2 = new BitArray(width);
         // Row y is swapped with row height-1-y over the first half of the rows, rounded up. For
         // height 5, y runs 0..2 and row 2 pairs with itself.
         for (int y = 0; y < (height + 1) / 2; ++y) {
            row = bitMatrix.a(y, row);
            final int mirrorY = height - 1 - y;
            row2 = bitMatrix.a(mirrorY, row2);
            row.c();
            row2.c();
            // Each row occupies bitMatrix.c slots of the backing array, so row y starts at y * c.
            System.arraycopy(row2.a, 0, bitMatrix.d, y * bitMatrix.c, bitMatrix.c);
            System.arraycopy(row.a, 0, bitMatrix.d, mirrorY * bitMatrix.c, bitMatrix.c);
         }
         finderPatterns = findFinderPatterns(multiple, bitMatrix);
      }
      return new DetectorResult(bitMatrix, finderPatterns);
   }

   /**
    * Returns four points: the top start and end x, then the bottom start and end x of the run. It
    * returns all nulls if the run is not found or spans fewer than 10 rows.
    */
   public static ResultPoint[] findPatternRun(final BitMatrix bitMatrix, final int height, final int width, int startRow, final int startColumn, final int[] pattern) {
      final ResultPoint[] result = new ResultPoint[4];
      boolean found = false;
      int skippedRowCount = 0;

      final int[] counters = new int[pattern.length];
      int[] loc;

      // find the first row where we find a pattern
      for (; startRow < height; startRow += 5) {
         if ((loc = recordPattern(bitMatrix, startColumn, startRow, width, false, pattern, counters)) != null) {
            // walk back up to the first row that still has the pattern
            while (startRow > 0) {
               final int[] previous = recordPattern(bitMatrix, startColumn, --startRow, width, false, pattern, counters);
               if (previous == null) {
                  ++startRow;
                  break;
               }
               loc = previous;
            }
            result[0] = new ResultPoint(loc[0], startRow);
            result[1] = new ResultPoint(loc[1], startRow);
            found = true;
            break;
         }
      }

      // Set so that when no row matches, the span check below is 1 < 10 and the result stays all
      // null.
      int stopRow = startRow + 1;
      if(found) {

         // follow the pattern down while it stays in place
         int[] previousRowLoc = { (int)result[0].a, (int)result[1].a };
         // Each row is searched from the last accepted start x. A row counts only if both ends
         // moved by less than 5.
         for (; stopRow < height; ++stopRow) {
            final int[] rowLoc = recordPattern(bitMatrix, previousRowLoc[0], stopRow, width, false, pattern, counters);
            if (rowLoc != null 
               && Math.abs(previousRowLoc[0] - rowLoc[0]) < 5
               && Math.abs(previousRowLoc[1] - rowLoc[1]) < 5) {
               previousRowLoc = rowLoc;
               skippedRowCount = 0;
            } else {
               // Up to 26 consecutive missed rows are tolerated; the 27th miss ends the search.
               if (skippedRowCount > 25) {
                  break;
               }
               ++skippedRowCount;
            }
         }

         // Moves back past the trailing misses to the last accepted row. For example, with 26
         // misses and a break on the 27th, subtracting 27 lands on that row.
         stopRow -= skippedRowCount + 1;
         result[2] = new ResultPoint(previousRowLoc[0], stopRow);
         result[3] = new ResultPoint(previousRowLoc[1], stopRow);
      }

      // A run spanning fewer than 10 rows is discarded. For example, a match found on rows 40 to
      // 45 gives 5, so all four points are cleared.
      if (stopRow - startRow < 10) {
         for (int i = 0; i < result.length; ++i) {
            result[i] = null;
         }
      }
      return result;
   }

   
    /**
     * Stops after the first barcode unless multiple is set. In multiple mode it steps right across
     * a band of barcodes, then drops below them and starts again at column 0.
     */
    public static List<ResultPoint[]> findFinderPatterns(final boolean multiple, final BitMatrix bitMatrix) {
        final ArrayList<ResultPoint[]> list = new ArrayList<>();
        int row = 0;
        int column = 0;
        int foundInRow = 0;
        while (row < bitMatrix.b) {
            // Slots 0 and 1 take the left x of finderPattern at top and bottom, and slots 4 and 5
            // its right x. Slots 6 and 7 take the left x of alignmentPattern, and slots 2 and 3
            // its right x, so 0 to 3 are the outer corners.
            final ResultPoint[] vertices = new ResultPoint[8];
            assignPatterns(vertices, findPatternRun(bitMatrix, bitMatrix.b, bitMatrix.a, row, column, FinderPatternDetector.finderPattern), FinderPatternDetector.startPattern);
            int startRow = row;
            // When finderPattern was found, the alignmentPattern search starts at its top-right
            // point rather than the outer loop's row and column.
            if (vertices[4] != null) {
                column = (int)vertices[4].a;
                startRow = (int)vertices[4].b;
            }
            assignPatterns(vertices, findPatternRun(bitMatrix, bitMatrix.b, bitMatrix.a, startRow, column, FinderPatternDetector.alignmentPattern), FinderPatternDetector.endPattern);
            // findPatternRun fills all four points or none, so null in slots 0 and 3 means neither
            // pattern was found.
            if (vertices[0] == null && vertices[3] == null) {
                if (foundInRow != 0) {
                    final Iterator<ResultPoint[]> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final ResultPoint[] barcode = iterator.next();
                        // Takes the lowest bottom corner of every barcode found so far, then
                        // continues 5 rows below it.
                        int maxRow = row;
                        if (barcode[1] != null) {
                            maxRow = (int)Math.max(row, barcode[1].b);
                        }
                        row = maxRow;
                        if (barcode[3] != null) {
                            row = Math.max(maxRow, (int)barcode[3].b);
                        }
                    }
                    // continue below the lowest barcode found so far
                    row += 5;
                    column = 0;
                    foundInRow = 0;
                    continue;
                }
            }
            else {
                list.add(vertices);
                // Continues to the right of this barcode. It uses alignmentPattern's top-right
                // point when present; otherwise finderPattern must have been found, so slot 4 is
                // set.
                if (multiple) {
                    if (vertices[2] != null) {
                        column = (int)vertices[2].a;
                        row = (int)vertices[2].b;
                    }
                    else {
                        column = (int)vertices[4].a;
                        row = (int)vertices[4].b;
                    }
                    foundInRow = 1;
                    continue;
                }
            }
            // Reached when not in multiple mode, or when nothing is found and no barcode was found
            // in the current band.
            return list;
        }
        return list;
    }
   
   /**
    * Returns the average absolute difference per position between each run and its pattern width
    * scaled to the runs' total. It returns infinity if any single run is off by more than
    * maxIndividualVariance units.
    */
   public static float patternMatchVariance(final int[] counters, final int[] pattern, final float maxIndividualVariance) {
      int length = counters.length;
      int total = 0;
      int i = 0;
      int patternLength = 0;
      while (i < length) {
         total += counters[i];
         patternLength += pattern[i];
         ++i;
      }
      // Fewer positions than pattern units would mean runs narrower than one unit.
      if (total < patternLength) {
         return Float.POSITIVE_INFINITY;
      }
      final float unitBarWidth = total / (float)patternLength;
      // For finderPattern, the units sum to 17. Runs totalling 34 give a unit of 2 and a limit of
      // 1.6, so a run of 4 where the pattern says 1 (scaled 2) is off by 2 and fails.
      float maxVariance = maxIndividualVariance * unitBarWidth;
      float totalVariance = 0.0f;
      for (int j = 0; j < length; ++j) {
         final float counter = counters[j];
         final float scaledPattern = pattern[j] * unitBarWidth;
         float variance;
         if (counter > scaledPattern) {
            variance = counter - scaledPattern;
         }
         else {
            variance = scaledPattern - counter;
         }
         if (variance > maxVariance) {
            return Float.POSITIVE_INFINITY;
         }
         totalVariance += variance;
      }
      return totalVariance / total;
   }
   
   /**
    * Copies locations[i] into result[indexes[i]], including nulls, so a pattern that was not found
    * clears its slots.
    */
   public static void assignPatterns(final ResultPoint[] result, final ResultPoint[] locations, final int[] indexes) {
      for (int i = 0; i < indexes.length; ++i) {
         result[indexes[i]] = locations[i];
      }
   }
   static {
      // finderPattern and alignmentPattern are relative run widths. startPattern and endPattern
      // map findPatternRun's four points into vertex slots.
      startPattern = new int[] { 0, 4, 1, 5 };
      endPattern = new int[] { 6, 2, 7, 3 };
      finderPattern = new int[] { 8, 1, 1, 1, 1, 1, 1, 3 };
      alignmentPattern = new int[] { 7, 1, 1, 3, 1, 1, 1, 2, 1 };
   }
}
