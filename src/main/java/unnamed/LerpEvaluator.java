/*
 * Linear interpolation between two numbers for animations: start + fraction × (end − start). For
 * example, fraction 0.25 from 10 to 30 gives 15.0.
 */
package unnamed;

import com.nineoldandroids.animation.TypeEvaluator;

public class LerpEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float startFloat = ((Number) startValue).floatValue();
        return Float.valueOf(startFloat + (fraction * (((Number) endValue).floatValue() - startFloat)));
    }
}
