/*
 * Callbacks for a PtrFrameLayout refresh UI: reset, prepare, begin and complete of a refresh, plus
 * position changes with touch state, status and indicator.
 */
package unnamed;

import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrFrameLayout;

public interface PtrUiHandler {

  void onUIReset(PtrFrameLayout frame);

  void onUIRefreshPrepare(PtrFrameLayout frame);

  void onUIRefreshBegin(PtrFrameLayout frame);

  void onUIRefreshComplete(PtrFrameLayout frame);

  void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
      PtrIndicator ptrIndicator);
}
