package unnamed;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;

/** Pull-to-refresh check: the list may be pulled down only when it is scrolled to its top. */
public class BitStreamHelper {
    public static boolean canRefresh(View content) {
        return !PtrDefaultHandler.canChildScrollUp(content);
    }
}
