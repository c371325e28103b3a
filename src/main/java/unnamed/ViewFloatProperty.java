/*
 * A Property that reads and writes the float held by the ViewHelper wrapping a View. A write that
 * changes the value is bracketed by prepareForUpdate and invalidateAfterUpdate, and writing an
 * equal value does nothing.
 */
package unnamed;

import android.view.View;

/**
 * A {@link Property} for Java float properties of a View.
 */
public final class ViewFloatProperty extends Property {
    public ViewFloatProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        ViewHelper obj = ViewHelper.wrap((View) object);
        return obj.floatValue;
    }

    @Override
    public void setValue(Object object, float value) {
        ViewHelper obj = ViewHelper.wrap((View) object);
        if (obj.floatValue != value) {
            obj.prepareForUpdate();
            obj.floatValue = value;
            obj.invalidateAfterUpdate();
        }
    }
}
