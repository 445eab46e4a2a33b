/*
 * Linearly interpolates between two integers and truncates the result toward zero. For example,
 * fraction 0.5 from 0 to 5 gives 2.
 */
package com.bugtags.library.obfuscated;

import com.nineoldandroids.animation.TypeEvaluator;

public class IntEvaluator implements TypeEvaluator<Integer> {

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int)(startInt + fraction * (endValue - startInt));
    }

}
