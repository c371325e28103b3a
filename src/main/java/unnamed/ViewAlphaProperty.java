/*
 * Float animation property that reads and sets a View's alpha through AnimatorProxy; objects that
 * are not Views fail the cast.
 */
package unnamed;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;
import android.view.View;

public final class ViewAlphaProperty extends FloatProperty {

    public ViewAlphaProperty(String name) {
        super(name);
    }

    @Override
    public Object get(Object object) {
        return AnimatorProxy.wrap((View) object).getAlpha();
    }

    @Override
    public void setValue(Object object, float value) {
        AnimatorProxy.wrap((View) object).setAlpha(value);
    }
}
