/*
 * Listener for the second half of RippleTagView's ripple cycle. When the invisible fade phase
 * ends, it starts the ripple animation again on the owner's current ripple image, and the ripple's
 * own listener then hands control back to the fade phase.
 */
package com.bugtags.library.ui.tag;

import android.view.animation.Animation;

class FadeToRippleListener implements Animation.AnimationListener {
    final RippleTagView owner;

    FadeToRippleListener(RippleTagView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.rippleImage.startAnimation(owner.rippleAnimation);
    }
}
