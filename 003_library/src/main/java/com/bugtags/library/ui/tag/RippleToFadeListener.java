/*
 * Listener for the first half of RippleTagView's ripple cycle. When the grow-and-fade set ends, it
 * starts the invisible fade set on the owner's current ripple image, and that set's own listener
 * later restarts the ripple.
 */
package com.bugtags.library.ui.tag;

import android.view.animation.Animation;

class RippleToFadeListener implements Animation.AnimationListener {
    final RippleTagView owner;

    RippleToFadeListener(RippleTagView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.rippleImage.startAnimation(owner.fadeAnimation);
    }
}
