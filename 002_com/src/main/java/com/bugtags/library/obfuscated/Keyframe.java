package com.bugtags.library.obfuscated;

import android.view.animation.Interpolator;

/**
 * A time/value pair. fraction is the position within the whole animation, normally 0..1.
 */
public abstract class Keyframe implements Cloneable{
    float fraction;
    Class valueType;
    /**
     * A keyframe set applies this to the segment that ends at this keyframe.
     */
    private Interpolator mInterpolator = null;

    /**
     * Flag to indicate whether this keyframe has a value.
     */
    boolean hasValue = false;

    /**
     * Creates a float keyframe with the given fraction and value.
     *
     * @param fraction The fraction of the overall animation at which this keyframe occurs.
     * @param value    The value of this keyframe.
     */
    public static Keyframe keyframeOf(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }

    /**
     * Creates a float keyframe with the given fraction and no value.
     *
     * @param fraction The fraction of the overall animation at which this keyframe occurs.
     */
    public static Keyframe keyframeUnset(float fraction) {
        return new FloatKeyframe(fraction);
    }

    /**
     * @return boolean Whether this Keyframe has a value.
     */
    public boolean hasValue() {
        return hasValue;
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

    /**
     * Gets the time for this keyframe, as a fraction of the overall animation duration.
     *
     * @return The time associated with this keyframe, as a fraction of the overall animation
     * duration.
     */
    public float getFraction() {
        return fraction;
    }

    /**
     * Gets the interpolator of this keyframe.
     *
     * @return The interpolator associated with this keyframe.
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /**
     * Sets the interpolator of this keyframe. If this is <code>null</code>,
     * linear interpolation is performed.
     *
     * @param interpolator The interpolator associated with this keyframe.
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Returns a copy of this keyframe; used by clone().
     */
    public abstract Keyframe copyKeyframe();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws, because copyKeyframe builds a new instance instead of calling
        // Object.clone.
        return copyKeyframe();
    }

    static class FloatKeyframe extends Keyframe {
        float value;

        /**
         * Constructs a keyframe with the given fraction and value.
         *
         * @param fraction The fraction of the overall animation at which this keyframe occurs.
         * @param value    The value of this keyframe.
         */
        FloatKeyframe(float fraction, float value) {
            this.fraction = fraction;
            this.value = value;
            valueType = float.class;
            hasValue = true;
        }

        /**
         * Constructs a keyframe with the given fraction and no value.
         *
         * @param fraction The fraction of the overall animation at which this keyframe occurs.
         */
        FloatKeyframe(float fraction) {
            // value stays 0 and hasValue stays false until setValue gets a Float.
            this.fraction = fraction;
            valueType = float.class;
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return The value for this Keyframe.
         */
        public float getFloatValue() {
            return value;
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return The value for this Keyframe.
         */
        public Object getValue() {
            return value;
        }

        /**
         * Sets the value for this Keyframe.
         *
         * @param value value for this Keyframe.
         */
        public void setValue(Object value) {
            // Only a non-null Float is taken. Any other type, Double and Integer included, is
            // ignored and hasValue is left as it was.
            if (value != null && value.getClass() == Float.class) {
                this.value = (Float) value;
                hasValue = true;
            }
        }

        public FloatKeyframe copy() {
            // The copy shares the interpolator instance and keeps whether this keyframe has a value.
            FloatKeyframe kfc = new FloatKeyframe(getFraction(), this.value);
            kfc.setInterpolator(getInterpolator());
            kfc.hasValue = hasValue;
            return kfc;
        }

        @Override
        public Keyframe copyKeyframe() {
            return copy();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }
}
