/*
 * Finds and decodes a QR code in a binarized image and returns a Result with its text, raw bytes,
 * corner points and metadata. Without the PURE_BARCODE hint it scans rows for finder-pattern runs,
 * keeps three centers, estimates the module size and grid dimension, looks for an alignment
 * pattern and samples a perspective-corrected grid. With that hint it assumes an unrotated code
 * filling its bounding box and samples modules directly. Both paths hand the bit grid to the
 * decoder field, and any exception is passed on through rethrow.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QrCodeReader implements Reader {

  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  public final QrCodeEncoder decoder = new QrCodeEncoder();

  @Override
  public final Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints){
    try {
      DecoderResult decoderResult;
      ResultPoint[] points;
      if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
        Detector detector = new Detector(image.getBlackMatrix());
        // The callback comes from the NEED_RESULT_POINT_CALLBACK hint and stays null when no hints
        // are given.
        ResultPointCallback callback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        detector.resultPointCallback = callback;
        FinderPatternFinder finder = new FinderPatternFinder(detector.image, detector.resultPointCallback);
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        boolean to;
        // On this path to is always false, since the enclosing test already excludes PURE_BARCODE;
        // it is passed to each handlePossibleCenter call.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
          to = false;
        } else {
          to = true;
        }
        BitMatrix image2 = finder.image;
        int maxI = image2.height;
        int maxJ = image2.width;
        // The row step scales with height: 760 rows give 3*760/228 = 10, so rows 9, 19, 29 and on
        // are scanned; under 3, or with TRY_HARDER, the step is 3.
        int iSkip = (3 * maxI) / 228;
        if (iSkip < 3 || tryHarder) {
          iSkip = 3;
        }
        // Even indexes count runs of set bits and odd indexes runs of unset bits, five runs in
        // all.
        int[] stateCount = new int[5];
        boolean done = false;
        for (int i = iSkip - 1; i < maxI && !done; i += iSkip) {
          stateCount[0] = 0;
          stateCount[1] = 0;
          stateCount[2] = 0;
          stateCount[3] = 0;
          stateCount[4] = 0;
          int stateCountIndex = 0;
          int j = 0;
          while (j < maxJ) {
            if (image2.get(j, i)) {
              if ((stateCountIndex & 1) == 1) {
                stateCountIndex++;
              }
              stateCount[stateCountIndex] = stateCount[stateCountIndex] + 1;
            } else if ((stateCountIndex & 1) == 0) {
              if (stateCountIndex != 4) {
                stateCountIndex++;
                stateCount[stateCountIndex] = stateCount[stateCountIndex] + 1;
              } else if (FinderPatternFinder.foundPatternCross(stateCount)) {
                if (finder.handlePossibleCenter(stateCount, i, j, to)) {
                  if (finder.hasSkipped) {
                    done = finder.b();
                  } else {
                    // Rows that can be skipped once two confirmed centers are known
                    int counter = 0;
                    // Once two possible centers with count at least 2 exist, counter is half the
                    // difference of their x and y gaps: centers at (100,100) and (300,120) give
                    // (200-20)/2 = 90.
                    List<FinderPattern> arrayList = finder.possibleCenters;
                    if (arrayList.size() > 1) {
                      FinderPattern firstConfirmedCenter = null;
                      for (FinderPattern finderPattern : arrayList) {
                        if (finderPattern.count >= 2) {
                          if (firstConfirmedCenter != null) {
                            finder.hasSkipped = true;
                            counter = (int) (Math.abs(firstConfirmedCenter.x - finderPattern.x) - Math.abs(firstConfirmedCenter.y - finderPattern.y)) / 2;
                            break;
                          }
                          firstConfirmedCenter = finderPattern;
                        }
                      }
                    }
                    // With a center run of 15 and counter 90, i jumps 73 rows, and j is set so the
                    // row ends after the increment.
                    if (counter > stateCount[2]) {
                      i += (counter - stateCount[2]) - 2;
                      j = maxJ - 1;
                    }
                  }
                  stateCount[0] = 0;
                  stateCount[1] = 0;
                  stateCount[2] = 0;
                  stateCount[3] = 0;
                  stateCount[4] = 0;
                  stateCountIndex = 0;
                  // After a confirmed center the scan steps every 2 rows.
                  iSkip = 2;
                } else {
                  // Not a pattern: the last three runs slide down two places and the current unset
                  // pixel starts run 3, so the next candidate overlaps this one.
                  stateCount[0] = stateCount[2];
                  stateCount[1] = stateCount[3];
                  stateCount[2] = stateCount[4];
                  stateCount[3] = 1;
                  stateCount[4] = 0;
                  stateCountIndex = 3;
                }
              } else {
                stateCount[0] = stateCount[2];
                stateCount[1] = stateCount[3];
                stateCount[2] = stateCount[4];
                stateCount[3] = 1;
                stateCount[4] = 0;
                stateCountIndex = 3;
              }
            } else {
              stateCount[stateCountIndex] = stateCount[stateCountIndex] + 1;
            }
            j++;
          }
          // A pattern touching the right edge is checked here with j set to the width, and its
          // first run width becomes the row step.
          if (FinderPatternFinder.foundPatternCross(stateCount) && finder.handlePossibleCenter(stateCount, i, maxJ, to)) {
            iSkip = stateCount[0];
            if (finder.hasSkipped) {
              done = finder.b();
            }
          }
        }
        List<FinderPattern> arrayList2 = finder.possibleCenters;
        int size = arrayList2.size();
        if (size < 3) {
          throw NotFoundException.INSTANCE;
        }
        // More than three candidates are pruned by module size: sizes 4, 4, 4 and 10 give mean 5.5
        // and deviation about 2.6, so the limit is max(1.1, 2.6) and only the 10 lies beyond it.
        if (size > 3) {
          float average = 0.0f;
          float totalModuleSquared = 0.0f;
          for (FinderPattern center : arrayList2) {
            float f = center.estimatedModuleSize;
            average += f;
            totalModuleSquared += f * f;
          }
          float average2 = average / size;
          float stdDev = (float) Math.sqrt((double) ((totalModuleSquared / ((float) size)) - (average2 * average2)));
          Collections.sort(arrayList2, new FinderPatternFinder.b(average2, null));
          float limit = Math.max(0.2f * average2, stdDev);
          // Removal stops as soon as three remain, and i2 steps back so the element shifted into
          // its slot is checked too.
          for (int i2 = 0; i2 < arrayList2.size() && arrayList2.size() > 3; i2++) {
            if (Math.abs(arrayList2.get(i2).estimatedModuleSize - average2) > limit) {
              arrayList2.remove(i2);
              i2--;
            }
          }
        }
        // With still more than three, they are sorted with FinderPatternFinder.a around the mean
        // size and all after the first three are dropped.
        if (arrayList2.size() > 3) {
          float total = 0.0f;
          for (FinderPattern possibleCenter : arrayList2) {
            total += possibleCenter.estimatedModuleSize;
          }
          Collections.sort(arrayList2, new FinderPatternFinder.a(total / ((float) arrayList2.size()), null));
          arrayList2.subList(3, arrayList2.size()).clear();
        }
        FinderPattern[] tmp = new FinderPattern[3];
        tmp[0] = arrayList2.get(0);
        tmp[1] = arrayList2.get(1);
        tmp[2] = arrayList2.get(2);
        ResultPoint.orderBestPatterns(tmp);
        ResultPoint alignmentPattern = null;
        // After orderBestPatterns, slot 1 is taken as top-left, slot 2 as top-right and slot 0 as
        // bottom-left.
        ResultPoint topLeft = tmp[1];
        ResultPoint topRight = tmp[2];
        ResultPoint bottomLeft = tmp[0];
        float moduleSize = (detector.calculateModuleSize(topLeft, topRight) + detector.calculateModuleSize(topLeft, bottomLeft)) / 2.0f;
        if (moduleSize < 1.0f) {
          throw NotFoundException.INSTANCE;
        }
        // Finder centers sit 3.5 modules in from each edge, hence the added 7: center gaps of 210
        // and 214 pixels at module size 10 round to 21 each, giving 28.
        int tltrCentersDimension = CodeScanner.round(CodeScanner.distance(topLeft.x, topLeft.y, topRight.x, topRight.y) / moduleSize);
        int tlblCentersDimension = CodeScanner.round(CodeScanner.distance(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y) / moduleSize);
        int dimension = ((tltrCentersDimension + tlblCentersDimension) / 2) + 7;
        // Valid sizes are 1 more than a multiple of 4, so 28 becomes 29, a remainder of 2 steps
        // down by one and a remainder of 3 is rejected.
        switch (dimension & 3) {
          case 0:
            dimension++;
            break;
          case 1:
            break;
          case 2:
            dimension--;
            break;
          case 3:
            throw NotFoundException.INSTANCE;
        }
        Version provisionalVersionForDim = Version.b(dimension);
        float bottomRightX;
        float bottomRightY;
        int modulesBetweenFPCenters = provisionalVersionForDim.getDimensionForVersion() - 7;
        if (provisionalVersionForDim.alignmentPatternCenters.length > 0) {
          // The alignment estimate lies on the line from top-left to the implied fourth corner,
          // pulled back by 3 modules: for dimension 29 there are 22 modules between centers, so
          // the factor is 1 - 3/22, about 0.86.
          float correctionToTopLeft = 1.0f - (3.0f / ((float) modulesBetweenFPCenters));
          int estAlignmentX = (int) (((((topRight.x - topLeft.x) + bottomLeft.x) - topLeft.x) * correctionToTopLeft) + topLeft.x);
          int estAlignmentY = (int) (((((topRight.y - topLeft.y) + bottomLeft.y) - topLeft.y) * correctionToTopLeft) + topLeft.y);
          // The search window grows 4, 8, 16; if all three fail, the alignment point stays null
          // and the implied corner is used.
          int allowance = 4;
          while (true) {
            if (allowance > 16) {
              break;
            }
            try {
              alignmentPattern = detector.findAlignmentInRegion(moduleSize, estAlignmentX, estAlignmentY, (float) allowance);
              break;
            } catch (NotFoundException e) {
              allowance <<= 1;
            }
          }
        }
        // In module space the far finder centers sit at dimension minus 3.5, which is 25.5 for 29;
        // a found alignment pattern maps to 3 modules less, 22.5.
        float threeModules = ((float) dimension) - 3.5f;
        float result;
        if (alignmentPattern != null) {
          bottomRightX = alignmentPattern.x;
          bottomRightY = alignmentPattern.y;
          result = threeModules - 3.0f;
        } else {
          bottomRightX = (topRight.x - topLeft.x) + bottomLeft.x;
          bottomRightY = (topRight.y - topLeft.y) + bottomLeft.y;
          result = threeModules;
        }
        // The module-space points top-left, top-right, bottom-right and bottom-left are mapped
        // onto the matching image points, and the grid is read through that transform.
        BitMatrix sampleGrid = GridSampler.a.sampleGrid(detector.image, dimension, dimension, PerspectiveTransform.quadrilateralToQuadrilateral(3.5f, 3.5f, threeModules, 3.5f, result, result, 3.5f, threeModules, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRightX, bottomRightY, bottomLeft.x, bottomLeft.y));
        ResultPoint[] tmp2 = new ResultPoint[3];
        tmp2[0] = bottomLeft;
        tmp2[1] = topLeft;
        tmp2[2] = topRight;
        points = alignmentPattern == null ? tmp2 : new ResultPoint[]{bottomLeft, topLeft, topRight, alignmentPattern};
        decoderResult= decoder.encode(sampleGrid, hints);
      } else {
        BitMatrix image3 = image.getBlackMatrix();
        int[] leftTopOnBit = image3.getTopLeftOnBit();
        int[] rightBottomOnBit = image3.getBottomRightOnBit();
        if (leftTopOnBit == null || rightBottomOnBit == null) {
          throw NotFoundException.INSTANCE;
        }
        int height = image3.height;
        int width = image3.width;
        int x = leftTopOnBit[0];
        int y = leftTopOnBit[1];
        boolean lastBit = true;
        int moduleSize2 = 0;
        // Walk the diagonal until five color changes to measure the finder pattern width
        while (x < width && y < height) {
          if (lastBit != image3.get(x, y)) {
            moduleSize2++;
            if (moduleSize2 == 5) {
              break;
            }
            lastBit = !lastBit;
          }
          x++;
          y++;
        }
        // Reaching an edge before five color changes means no finder pattern lies on the diagonal.
        if (x == width || y == height) {
          throw NotFoundException.INSTANCE;
        }
        float aFloat=(float) (x - leftTopOnBit[0]);
        // Five changes from the first dark pixel cross a finder pattern 7 modules wide, so 35
        // pixels give a module of 5.
        float mFloat=aFloat / 7.0f;
        int top = leftTopOnBit[1];
        int bottom = rightBottomOnBit[1];
        int left = leftTopOnBit[0];
        int right = rightBottomOnBit[0];
        if (left >= right || top >= bottom) {
          throw NotFoundException.INSTANCE;
        }
        int matrixHeight = bottom - top;
        // A wider box is cut to a square using the height; if that square would pass the image
        // edge, no code is found.
        if (matrixHeight != right - left) {
          right = left + matrixHeight;
          if (right >= width) {
            throw NotFoundException.INSTANCE;
          }
        }
        // A box width of 145 pixels at module 5 gives 29 modules, and rows and columns must agree.
        int dimension = Math.round((right - left + 1) / mFloat);
        int dimensionY = Math.round((matrixHeight + 1) / mFloat);
        if (dimension <= 0 || dimensionY <= 0) {
          throw NotFoundException.INSTANCE;
        }
        if (dimensionY != dimension) {
          throw NotFoundException.INSTANCE;
        }
        // Samples move half a module in to hit module centers, 2 pixels for module 5; if the last
        // sample would then pass the box, the start moves back, but never by more than the nudge.
        int nudge = (int) (mFloat / 2.0f);
        int top2 = top + nudge;
        int left2 = left + nudge;
        int nudgedTooFarRight = ((int) (((float) (dimension - 1)) * mFloat)) + left2 - right;
        if (nudgedTooFarRight > 0) {
          if (nudgedTooFarRight > nudge) {
            throw NotFoundException.INSTANCE;
          }
          left2 -= nudgedTooFarRight;
        }
        int nudgedTooFarDown = ((int) (((float) (dimensionY - 1)) * mFloat)) + top2 - bottom;
        if (nudgedTooFarDown > 0) {
          if (nudgedTooFarDown > nudge) {
            throw NotFoundException.INSTANCE;
          }
          top2 -= nudgedTooFarDown;
        }
        BitMatrix bits = new BitMatrix(dimension, dimensionY);
        // Row r, column c is read at the nudged origin plus r and c whole modules, truncated to
        // pixels.
        for (int row = 0; row < dimensionY; row++) {
          int iOffset = top2 + ((int) (((float) row) * mFloat));
          for (int column = 0; column < dimension; column++) {
            if (image3.get(left2 + ((int) (((float) column) * mFloat)), iOffset)) {
              bits.set(column, row);
            }
          }
        }
        decoderResult = decoder.encode(bits, hints);
        points = EMPTY_POINTS;
      }

      Object mirrored = decoderResult.e;
      // When field e is a MirrorInfo marked mirrored, the first and third points swap; the pure
      // path has no points and is left untouched.
      if ((mirrored instanceof MirrorInfo) && ((MirrorInfo) mirrored).isMirrored && points != null && points.length >= 3) {
        ResultPoint point = points[0];
        points[0] = points[2];
        points[2] = point;
      }
      Result result3 = new Result(decoderResult.text, decoderResult.rawBytes, points, BarcodeFormat.QR_CODE);
      List<byte[]> list = decoderResult.byteSegments;
      if (list != null) {
        result3.putMetadata(ResultMetadataType.BYTE_SEGMENTS, list);
      }
      String ecLevel = decoderResult.ecLevel;
      if (ecLevel != null) {
        result3.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
      }
      // Structured-append metadata is added only when both sequence number and parity are
      // non-negative.
      if (decoderResult.structuredAppendParity >= 0 && decoderResult.structuredAppendSequenceNumber >= 0) {
        result3.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.structuredAppendSequenceNumber));
        result3.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.structuredAppendParity));
      }
      return result3;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void reset() {
    // do nothing
  }

  // Passes checked exceptions of the detector and decoder on without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
