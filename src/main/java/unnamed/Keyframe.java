package unnamed;

import android.view.animation.Interpolator;

public abstract class Keyframe implements Cloneable {

    /**
     * The time at which the value will hold true.
     */
    public float fraction;

    /**
     * The optional time interpolator for the interval preceding this keyframe.
     */
    public Interpolator interpolator = null;

    /**
     * Flag to indicate whether this keyframe has a valid value.
     */
    public boolean valueSet = false;

    /**
     * Constructs a Keyframe object with the given time and value. The time defines the
     * time, as a proportion of an overall animation's duration, at which the value will hold true
     * for the animation.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     *                 of time elapsed of the overall animation duration.
     * @param value The value that the object will animate to as the animation nears the keyframe
     * associated with this time.
     */
    public static Keyframe ofInt(float fraction, int value) {
        return new IntKeyframe(fraction, value);
    }

    public static Keyframe ofIntUnset(float fraction) {
        return new IntKeyframe(fraction);
    }

    /**
     * Constructs a Keyframe object with the given time and value. The time defines the
     * time, as a proportion of an overall animation's duration, at which the value will hold true
     * for the animation.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     *                 of time elapsed of the overall animation duration.
     * @param value The value that the object will animate to as the animation nears the keyframe
     * associated with this time.
     */
    public static Keyframe ofFloat(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }

    public static Keyframe ofFloatUnset(float fraction) {
        return new FloatKeyframe(fraction);
    }

    /**
     * Gets the value for this Keyframe.
     *
     * @return The value for this Keyframe.
     */
    public abstract Object getValue();

    /**
     * Sets the value for this Keyframe.
     *
     * @param value value for this Keyframe.
     */
    public abstract void setValue(Object value);

    @Override
    public abstract Keyframe clone();

    /**
     * Whether or not this keyframe has a value. A keyframe created with, for example,
     * Keyframe.ofIntUnset(0.5f) has a defined fraction but no value yet.
     *
     * @return Whether this keyframe has a value.
     */
    public boolean hasValue() {
        return valueSet;
    }

    static class FloatKeyframe extends Keyframe {
        /**
         * The value of this Keyframe.
         */
        public float floatValue;

        /**
         * Constructs a Keyframe object with the given time and value.
         *
         * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
         *                 of time elapsed of the overall animation duration.
         * @param value The value that the object will animate to as the animation nears the keyframe
         * associated with this time.
         */
        public FloatKeyframe(float fraction, float value) {
            this.fraction = fraction;
            this.floatValue = value;
            Class<Float> valueClass = float.class;
            valueSet = true;
        }

        public FloatKeyframe(float fraction) {
            this.fraction = fraction;
            Class<Float> valueClass = float.class;
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return The value for this Keyframe.
         */
        @Override
        public Object getValue() {
            return floatValue;
        }

        /**
         * Sets the value for this Keyframe.
         *
         * @param value value for this Keyframe.
         */
        @Override
        public void setValue(Object value) {
            if (value != null && value.getClass() == Float.class) {
                floatValue = (float) ((Float)value);
                valueSet = true;
            }
        }

        @Override
        public FloatKeyframe clone() {
            FloatKeyframe kf = new FloatKeyframe(fraction, floatValue);
            kf.valueSet = valueSet;
            kf.interpolator = interpolator;
            return kf;
        }

    }

    static class IntKeyframe extends Keyframe {
        /**
         * The value of this Keyframe.
         */
        public int intValue;

        /**
         * Constructs a Keyframe object with the given time and value.
         *
         * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
         *                 of time elapsed of the overall animation duration.
         * @param value The value that the object will animate to as the animation nears the keyframe
         * associated with this time.
         */
        public IntKeyframe(float fraction, int value) {
            this.fraction = fraction;
            this.intValue = value;
            Class<Integer> valueClass = int.class;
            valueSet = true;
        }

        public IntKeyframe( float fraction) {
            this.fraction = fraction;
            Class<Integer> valueClass = int.class;
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return The value for this Keyframe.
         */
        @Override
        public Object getValue() {
            return intValue;
        }

        /**
         * Sets the value for this Keyframe.
         *
         * @param value value for this Keyframe.
         */
        @Override
        public void setValue(Object value) {
            if (value != null && value.getClass() == Integer.class) {
                intValue = (int) ((Integer)value);
                valueSet = true;
            }
        }

        @Override
        public IntKeyframe clone() {
            IntKeyframe kf = new IntKeyframe(fraction, intValue);
            kf.valueSet = valueSet;
            kf.interpolator = interpolator;
            return kf;
        }
    }
}
