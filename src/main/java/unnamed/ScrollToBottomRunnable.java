/*
 * Scrolls a ScrollView so the bottom of its content lines up with the view's bottom, or to the top
 * when the content is shorter.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomRunnable implements Runnable {
    public final ScrollView scrollView;
    public final View contentView;

    public ScrollToBottomRunnable(ScrollView scrollView, View contentView) {
        this.scrollView = scrollView;
        this.contentView = contentView;
    }

    @Override
    public void run() {
        if(scrollView != null && contentView != null) {
            // Content 1500 in a view of 1000 scrolls to 500; content 800 gives -200, which is
            // clamped to 0.
            int offset = contentView.getMeasuredHeight() - scrollView.getMeasuredHeight();
            if (offset < 0) {
                offset = 0;
            }
            scrollView.scrollTo(0, offset);
        }
    }

}
