/*
 * Reads and writes the horizontal scroll of the view behind ViewHelper's holder for the given
 * object. A getter with no view returns 0, and the setter then does nothing; the setter keeps the
 * current vertical scroll.
 */
package unnamed;

import android.view.View;

public final class ScrollXProperty extends PropertyAccessor {
    public ScrollXProperty(String propertyName) {
        super(propertyName);
    }

    @Override
    public Object getScrollX(Object object) {
        final View view = ViewHelper.getHolder((View) object).viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    @Override
    public void setScrollX(Object object, int x) {
        final View view1 = ViewHelper.getHolder((View) object).viewRef.get();
        if (view1 != null) {
            view1.scrollTo(x, view1.getScrollY());
        }
    }
}
