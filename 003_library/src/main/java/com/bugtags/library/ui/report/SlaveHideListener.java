/*
 * Listener for the fade-out animator that TagStateView builds for its slave view. When the fade
 * ends it sets that view to GONE, so it stops taking layout space instead of staying in place
 * while fully transparent.
 */
package com.bugtags.library.ui.report;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class SlaveHideListener implements Animator.AnimatorListener {
    final TagStateView owner;

    SlaveHideListener(TagStateView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.slaveView.setVisibility(View.GONE);
    }

    public void onAnimationStart(Animator animation) {}

    public void onAnimationCancel(Animator animation) {}

    public void onAnimationRepeat(Animator animation) {}
}
