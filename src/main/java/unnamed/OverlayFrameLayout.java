/*
 * A FrameLayout that holds two optional view references, bottomView and topView; both start as
 * null, and nothing here adds them to the layout.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 覆盖UI
 */
public class OverlayFrameLayout extends FrameLayout{
    public OverlayFrameLayout(Context context) {
        super(context);
    }

    @Nullable
    public View bottomView;
    @Nullable
    public View topView;

}
