/*
 * Runnable that, when run, passes its held PtrFrameLayout to the static PtrFrameLayout.a.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrRefreshTask implements Runnable {
    public final PtrFrameLayout layout;

    public PtrRefreshTask(PtrFrameLayout layout) {
        this.layout = layout;
    }

    public void run() {
        PtrFrameLayout.a(this.layout);
    }
}
