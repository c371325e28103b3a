/*
 * A Runnable that, when run, optionally logs a debug line and then calls PtrFrameLayout.a with the
 * stored layout and true.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Implement hook for refreshing
 */
public class RefreshCompleteHook implements Runnable {

    public final PtrFrameLayout layout;

    public RefreshCompleteHook(PtrFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Whether it logs depends only on the static a_3 flag.
        if (PtrFrameLayout.a_3) {
            DebugLog.log("PtrFrameLayout", "mRefreshCompleteHook resume.");
        }
        PtrFrameLayout.a(layout, true);
    }
}
