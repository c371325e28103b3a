/*
 * A ResultPoint that also carries a depth value fixed at construction.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public final class DepthPoint extends ResultPoint {
  public final float depth;

  public DepthPoint(float x, float y, float depth) { super(x, y); this.depth = depth; }
}
