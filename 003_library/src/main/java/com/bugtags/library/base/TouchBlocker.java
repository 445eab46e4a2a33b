/*
 * BaseFragment sets this as the listener on each fragment's root view when createTouchListener
 * returns null.
 */
package com.bugtags.library.base;

import android.view.MotionEvent;
import android.view.View;

/**
 *
 * Consumes every touch event it receives
 *
 */
class TouchBlocker implements View.OnTouchListener{
    final BaseFragment fragment;
    TouchBlocker(BaseFragment fg) {
        this.fragment = fg;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true stops the event from reaching views underneath.
        return true;
    }
}
