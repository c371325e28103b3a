/*
 * A callback that receives a candidate ZXing ResultPoint when one is reported.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public interface PossibleResultListener {
    void foundPossibleResultPoint(ResultPoint resultPoint);
}
