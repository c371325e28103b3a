/*
 * Interpolates linearly between two Integer values for animations.
 */
package unnamed;

import com.nineoldandroids.animation.TypeEvaluator;

public class IntEvaluator implements TypeEvaluator {


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int endInt  = (Integer) endValue;
        // The int cast truncates toward zero: 0 to 5 at 0.5 gives 2.
        int value = (int)(fraction * (endInt - startInt) + startInt);
        return value;
    }
}
