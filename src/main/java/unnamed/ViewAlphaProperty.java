package unnamed;

import android.view.View;

public final class ViewAlphaProperty extends Property {

    public ViewAlphaProperty(String name) {
        super(name);
    }

    @Override
    public Object get(Object object) {
        // The target must be a View, otherwise a ClassCastException is thrown.
        return ViewHelper.wrap((View) object).alpha;
    }

    @Override
    public void set(Object object, float value) {
        ViewHelper.wrap((View) object).setAlpha(value);
    }
}
