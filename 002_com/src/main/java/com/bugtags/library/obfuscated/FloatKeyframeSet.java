/*
 * Computes a float value from an ordered list of float keyframes at a given animation fraction.
 * With exactly two keyframes, it caches their values on first use and applies the set-wide
 * interpolator. Otherwise it finds the pair of keyframes around the fraction, applies the later
 * keyframe's interpolator, and blends the two values linearly or through the evaluator when one is
 * set. Fractions at or beyond 0 and 1 are extended from the first or last pair. copy and clone
 * both build a new set from copied keyframes.
 */
package com.bugtags.library.obfuscated;

import android.view.animation.Interpolator;

import com.bugtags.library.obfuscated.Keyframe.FloatKeyframe;

import java.util.ArrayList;

class FloatKeyframeSet extends KeyframeSet{
    /**
     * These three fields hold the first keyframe value, the last keyframe value and their
     * difference. They are filled on the first two-keyframe call to interpolate.
     */
    private float firstTime;
    private float lastTime;
    private float deltaTime;
    /**
     * Guards the one-time caching. After the first two-keyframe call, interpolate reads the cached
     * fields and no longer reads the keyframes.
     */
    private boolean firstTime_ = true;

    public FloatKeyframeSet(FloatKeyframe... keyframes) {
        super(keyframes);
    }


    @Override
    public Object getValue(float fraction) {
        return interpolate(fraction);
    }


    public FloatKeyframeSet copyKeyframes() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        FloatKeyframe[] newKeyframes = new FloatKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            // Each keyframe is copied, so the new set shares no Keyframe objects with this one.
            // Each copied keyframe still shares its interpolator.
            newKeyframes[i] = (FloatKeyframe) keyframes.get(i).copyKeyframe();
        }
        return new FloatKeyframeSet(newKeyframes);
    }


    public float interpolate(float fraction) {
        if (keyframeCount == 2) {
            if (firstTime_) {
                firstTime_ = false;
                firstTime = ((FloatKeyframe) keyframes.get(0)).getFloatValue();
                lastTime = ((FloatKeyframe) keyframes.get(1)).getFloatValue();
                deltaTime = lastTime - firstTime;
            }
            if (mInterpolator != null) {
                fraction = mInterpolator.getInterpolation(fraction);
            }
            if (evaluator == null) {
                // Example: with values 10 and 30, fraction 0.25 gives 10 + 0.25 * 20 = 15.
                return firstTime + (fraction * deltaTime);
            } else {
                // The cached floats are boxed to Float for the evaluator, and its result is read
                // back through Number.
                return ((Number) evaluator.evaluate(fraction, firstTime, lastTime)).floatValue();
            }
        }
        // At or below 0, the first two keyframes are used. A negative input extends past the first
        // value: with fractions 0 and 0.5, values 0 and 100, and no interpolator, fraction -0.1
        // gives intervalFraction -0.2 and value -20.
        if (fraction <= 0f) {
            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(1);
            final float prevValue = prevKeyframe.getFloatValue();
            final float nextValue = nextKeyframe.getFloatValue();
            final float prevFraction = prevKeyframe.getFraction();
            final float nextFraction = nextKeyframe.getFraction();
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) /
                    (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).
                        floatValue();
            }
        } else if (fraction >= 1f) {
            // At or above 1, the last two keyframes are used. With fractions 0.5 and 1, values 100
            // and 0, fraction 1 gives intervalFraction 1 and value 0. Fraction 1.5 extends past
            // the end to -100.
            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 2);
            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 1);
            final float prevValue = prevKeyframe.getFloatValue();
            final float nextValue = nextKeyframe.getFloatValue();
            final float prevFraction = prevKeyframe.getFraction();
            final float nextFraction = nextKeyframe.getFraction();
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) /
                    (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).
                        floatValue();
            }
        }
        // Keyframes are scanned in list order until the first one whose fraction is above the
        // input. The interpolator of that later keyframe shapes the segment. Example: keyframes at
        // 0, 0.5 and 1 with values 0, 100 and 50; fraction 0.75 stops at i = 2, intervalFraction
        // is (0.75 - 0.5) / 0.5 = 0.5, and the value is 100 + 0.5 * -50 = 75.
        FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
        for (int i = 1; i < keyframeCount; ++i) {
            FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(i);
            if (fraction < nextKeyframe.getFraction()) {
                final Interpolator interpolator = nextKeyframe.getInterpolator();

                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                final float intervalFraction = (fraction - prevKeyframe.getFraction()) /
                        (nextKeyframe.getFraction() - prevKeyframe.getFraction());
                final float prevValue = prevKeyframe.getFloatValue();
                final float nextValue = nextKeyframe.getFloatValue();


                if (evaluator == null) {
                    return prevValue + (intervalFraction * (nextValue - prevValue));
                } else {
                    return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).
                            floatValue();
                }
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached when no keyframe's fraction is above the input. It returns the last keyframe's
        // value unchanged.
        return ((Number) keyframes.get(keyframeCount - 1).getValue()).floatValue();
    }

    @Override
    public KeyframeSet copy() {
        return copyKeyframes();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyKeyframes();
    }
}
