/*
 * Chains PtrUiHandler instances in a singly linked list that itself acts as one handler. Each
 * callback starts at this node and walks through next, calling every non-null handler in list
 * order. Nodes without a handler are passed over, not treated as the end.
 */
package unnamed;

import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrHandlerChain implements PtrUiHandler{
    public PtrUiHandler handler;
    public PtrHandlerChain next;

    /**
     * Only looks at this node, not at later ones.
     */
    public boolean hasHandler() {
        return handler != null;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Unlike the other callbacks, prepare reaches no node when the head has no handler, even
        // if later nodes do.
        if (!hasHandler())
            return;
        PtrHandlerChain curr = this;
        // The do-while always visits the head first and stops after the node whose next is null.
        do {
            if (null != curr.handler) {
                curr.handler.onUIRefreshPrepare(frame);
            }
            curr = curr.next;
        } while (null != curr);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        PtrHandlerChain curr = this;
        do {
            if (null != curr.handler) {
                curr.handler.onUIRefreshBegin(frame);
            }
            curr = curr.next;
        } while (null != curr);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        PtrHandlerChain curr = this;
        do {
            if (null != curr.handler) {
                curr.handler.onUIRefreshComplete(frame);
            }
            curr = curr.next;
        } while (null != curr);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        PtrHandlerChain curr = this;
        do {
            if (null != curr.handler) {
                curr.handler.onUIPositionChange(frame, isUnderTouch, status, indicator);
            }
            curr = curr.next;
        } while (null != curr);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        PtrHandlerChain curr = this;
        do {
            if (null != curr.handler) {
                curr.handler.onUIReset(frame);
            }
            curr = curr.next;
        } while (null != curr);
    }
}
