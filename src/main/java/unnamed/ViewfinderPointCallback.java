/*
 * Forwards each possible result point reported during scanning to the ViewfinderView by passing it
 * to addPossibleResultPoint.
 */
package unnamed;

import com.google.zxing.client.android.ViewfinderView;

public final class ViewfinderPointCallback implements PossibleResultListener {
	
    public final ViewfinderView viewfinderView;

    public ViewfinderPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
    
}
