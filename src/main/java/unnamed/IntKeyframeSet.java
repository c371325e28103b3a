/*
 * Computes an int between inherited keyframes for a given fraction. A two-keyframe set takes a
 * fast path that reads the end values once and caches them. Otherwise the fraction is mapped onto
 * the pair of keyframes around it and reshaped by the later keyframe's interpolator. The value
 * then comes from the evaluator, or from linear interpolation when there is none. Fractions
 * outside 0 to 1 are extrapolated from the first or last pair.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Holds int keyframes and calculates the value between them for a given fraction.
 */
public class IntKeyframeSet extends KeyframeSet {
    /**
     * mFirstTime and mLastTime hold the first and last keyframe values, and mTotalValue holds
     * their difference; all three are filled on the first two-keyframe call.
     */
    public int mFirstTime;
    public int mLastTime;
    public int mTotalValue;
    /**
     * True until that first call caches the values; keyframe values changed afterwards are not
     * seen by the fast path.
     */
    public boolean mFirstTime2;

    public IntKeyframeSet(Keyframe.IntKeyframe... keyframes) {
        super(keyframes);
        mFirstTime2 = true;
    }

    @Override
    public Object getValue(float fraction) {
        return getIntValue(fraction);
    }

    /**
     * Each keyframe is cloned into a new set whose constructor sets mFirstTime2 again, so the copy
     * caches its own values on first use.
     */
    @Override
    public IntKeyframeSet clone() {
        ArrayList<Keyframe> keyframes = mKeyframes;
        int numKeyframes = mKeyframes.size();
        Keyframe.IntKeyframe[] newKeyframes = new Keyframe.IntKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = (Keyframe.IntKeyframe) keyframes.get(i).clone();
        }
        IntKeyframeSet newSet = new IntKeyframeSet(newKeyframes);
        return newSet;
    }

    public int getIntValue(float fraction) {
        if (mNumKeyframes == 2) {
            if (mFirstTime2) {
                mFirstTime2 = false;
                mFirstTime = ((Keyframe.IntKeyframe) mKeyframes.get(0)).mValue;
                mLastTime = ((Keyframe.IntKeyframe) mKeyframes.get(1)).mValue;
                mTotalValue = mLastTime - mFirstTime;
            }
            if (mInterpolator != null) {
                fraction = mInterpolator.getInterpolation(fraction);
            }
            if (mEvaluator == null) {
                // Linear path, e.g. values 10 and 30 at fraction 0.25 give 10 + (int)(0.25 * 20) =
                // 15; the cast truncates toward zero, so 0.5 of a span of -5 adds -2.
                return mFirstTime + (int)(fraction * mTotalValue);
            } else {
                return ((Number)mEvaluator.evaluate(fraction, mFirstTime, mLastTime)).intValue();
            }
        }
        // Below the start the first two keyframes are extended: with fractions 0 and 0.5 and
        // values 0 and 100, fraction -0.25 gives an intervalFraction of -0.5 and a value of -50.
        if (fraction <= 0f) {
            final Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(0);
            final Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(1);
            int prevValue = prevKeyframe.mValue;
            int nextValue = nextKeyframe.mValue;
            final float prevFraction = prevKeyframe.mFraction;
            final float nextFraction = nextKeyframe.mFraction;
            final Interpolator interpolator = nextKeyframe.mInterpolator;
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (mEvaluator == null) {
                return prevValue + (int)(intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number)mEvaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        } else if (fraction >= 1f) {
            // At or past the end the last two keyframes are extended the same way, so the result
            // can go beyond the last keyframe's value.
            final Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(mNumKeyframes - 2);
            final Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(mNumKeyframes - 1);
            int prevValue = prevKeyframe.mValue;
            int nextValue = nextKeyframe.mValue;
            final float prevFraction = prevKeyframe.mFraction;
            final float nextFraction = nextKeyframe.mFraction;
            final Interpolator interpolator = nextKeyframe.mInterpolator;
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (mEvaluator == null) {
                return prevValue + (int)(intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number)mEvaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        }
        Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(0);
        // Finds the first keyframe whose fraction is above the input; that keyframe's interpolator
        // reshapes the whole fraction before it is scaled to the interval between the two
        // keyframes.
        for (int i = 1; i < mNumKeyframes; ++i) {
            Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) mKeyframes.get(i);
            if (fraction < nextKeyframe.mFraction) {
                final Interpolator interpolator = nextKeyframe.mInterpolator;
                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                final float intervalFraction = (fraction - prevKeyframe.mFraction) /
                        (nextKeyframe.mFraction - prevKeyframe.mFraction);
                int prevValue = prevKeyframe.mValue;
                int nextValue = nextKeyframe.mValue;
                if (mEvaluator == null) {
                    return prevValue + (int)(intervalFraction * (nextValue - prevValue));
                } else {
                    return ((Number)mEvaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
                }
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached only when no keyframe fraction is above the input; returns the last keyframe's
        // value unchanged.
        return ((Number)mKeyframes.get(mNumKeyframes - 1).getValue()).intValue();
    }
}
