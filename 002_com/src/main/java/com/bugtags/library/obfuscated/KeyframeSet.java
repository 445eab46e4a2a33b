package com.bugtags.library.obfuscated;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.TypeEvaluator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyframes of one animated value, with the set-level interpolator and evaluator; a subclass
 * such as FloatKeyframeSet computes the value between them.
 */
abstract class KeyframeSet implements Cloneable {
    int keyframeCount;
    ArrayList<Keyframe> keyframes;
    Interpolator mInterpolator;
    TypeEvaluator evaluator;

    KeyframeSet(Keyframe... keyframes) {
        // The count is taken from the array. The list is a fresh copy, so later changes to the
        // array do not show, though the Keyframe objects are shared.
        this.keyframeCount = keyframes.length;
        this.keyframes = new ArrayList<Keyframe>(Arrays.asList(keyframes));
    }

    public abstract Object getValue(float fraction);

    /**
     * Each subclass returns an instance of its own type.
     */
    public abstract KeyframeSet copy();
}
