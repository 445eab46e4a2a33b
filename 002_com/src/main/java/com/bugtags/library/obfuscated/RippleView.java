/*
 * Draws a pulsing tag marker from two drawables centred on top of each other. setup rebuilds both
 * child ImageViews and starts their animations whenever drawables are set or the view is attached,
 * and detaching clears the animations. The foreground alternates between a grow-and-fade run and a
 * fully hidden pause, and each set's end listener starts the other, so the loop keeps going until
 * it is cleared. The background breathes in scale without a pause.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.bugtags.ui.R;

public class RippleView extends RelativeLayout {

    private Drawable mForegroundDrawable;
    private Drawable mBackgroundDrawable;

    private ImageView mForegroundView;
    private ImageView mBackgroundView;
    private AnimationSet mAlphaSet;
    private AnimationSet mScaleSet;

    /**
     * Pixel size of the background child, read again from resources on every setup.
     */
    private int mRippleSize;

    public RippleView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mForegroundView != null) {
            mForegroundView.clearAnimation();
        }

        if (mBackgroundView != null) {
            mBackgroundView.clearAnimation();
        }
    }

    /**
     * Runs setup again so the animations cleared on detach start over when the view returns to a
     * window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setup();
    }

    public void setDrawables(Drawable bg, Drawable fg) {
        mBackgroundDrawable = bg;
        mForegroundDrawable = fg;
        setup();
    }

    /**
     * Each call removes and replaces any existing child view, so repeated calls do not stack
     * children. A null drawable leaves that layer untouched.
     */
    private void setup() {

        mRippleSize = getResources().getDimensionPixelSize(
                R.dimen.btg_tag_ripple_foreground_size);

        if (mForegroundDrawable != null) {
            if (mForegroundView != null) {
                mForegroundView.clearAnimation();
                removeView(mForegroundView);
            }
            mForegroundView = new ImageView(getContext());
            mForegroundView.setImageDrawable(mForegroundDrawable);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(mForegroundView, lp);

            // Both sets are built once and reused by later setups. Their listeners read the
            // mForegroundView field, so they always drive the current foreground view.
            if (mScaleSet == null) {
                mScaleSet = new AnimationSet(false);
                // Scales from nothing to 1.8 times the size around the centre while fading from
                // full alpha to 0.2 over 700 ms. Each child is set to repeat once.
                Animation scaleAnim = new ScaleAnimation(0.0f, 1.8f, 0.0f, 1.8f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(700);
                scaleAnim.setRepeatCount(1);
                Animation alphaAnim = new AlphaAnimation(1.0f, 0.2f);
                alphaAnim.setDuration(700);
                alphaAnim.setRepeatCount(1);
                mScaleSet.addAnimation(scaleAnim);
                mScaleSet.addAnimation(alphaAnim);
                mScaleSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the grow run ends, this hands off to the hidden pause.
                        mForegroundView.startAnimation(mAlphaSet);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mAlphaSet = new AnimationSet(false);
                // An alpha of 0 to 0 keeps the foreground invisible for 700 ms between pulses.
                Animation hiddenAnim = new AlphaAnimation(0.0f, 0.0f);
                hiddenAnim.setDuration(700);
                mAlphaSet.addAnimation(hiddenAnim);
                mAlphaSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mForegroundView.startAnimation(mScaleSet);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            mForegroundView.clearAnimation();
            mForegroundView.startAnimation(mScaleSet);
        }

        if (mBackgroundDrawable != null) {
            if (mBackgroundView != null) {
                mBackgroundView.clearAnimation();
                removeView(mBackgroundView);
            }
            mBackgroundView = new ImageView(getContext());
            mBackgroundView.setImageDrawable(mBackgroundDrawable);
            LayoutParams lp = new LayoutParams(mRippleSize, mRippleSize);
            lp.addRule(CENTER_IN_PARENT);
            addView(mBackgroundView, lp);
            // Scales between 0.8 and 1 around the centre every 200 ms and reverses on each repeat.
            // A repeat count of -1 keeps it running until clearAnimation.
            Animation grow = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(200);
            grow.setRepeatCount(-1);
            grow.setRepeatMode(Animation.REVERSE);
            mBackgroundView.clearAnimation();
            mBackgroundView.startAnimation(grow);
        }

    }

}
