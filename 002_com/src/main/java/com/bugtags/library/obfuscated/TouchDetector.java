/*
 * Turns dispatched touch and key events into one "view tapped" callback. A touch counts as a tap
 * when the raw coordinates of ACTION_UP exactly match those of the last ACTION_DOWN; the view
 * under that point is found by a depth-first search from the window's decor view. Releasing the
 * enter or centre key reports the focused view instead. Only the most recently set ViewTapListener
 * is notified, and nothing is reported while none is set.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * @exclude
 */
public class TouchDetector {

    public interface TouchEventListener {

    }

    public interface  ViewTapListener {
        void onViewTapped(View touchedView);
    }

    /**
     * Raw coordinates of the last ACTION_DOWN, compared with the next ACTION_UP; both stay 0 until
     * the first down event.
     */
    private float downX;
    private float downY;
    private ViewTapListener listener;

    public void setTouchListener(ViewTapListener listener) {
        this.listener = listener;
    }

    public void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getRawX();
            float upY = event.getRawY();
            // This is exact float equality, so a finger that moves even a fraction of a pixel
            // between down and up does not count as a tap.
            if (downX == upX && downY == upY) {
                View touchedView =
                        findTouchedView(activity.getWindow().getDecorView(), upX, upY);
                // touchedView may be null when no leaf view contains the point, and the listener
                // receives it as it is.
                if (listener != null) {
                    listener.onViewTapped(touchedView);
                }
            }
        }
    }

    /**
     * A release of the enter or centre key clicks the focused view, so it counts as a tap on it.
     */
    public void onDispatchKeyEvent(Activity activity, KeyEvent event) {
        int code = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP && listener != null
                && (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER)) {
            // getCurrentFocus returns null when no view has focus, and that null is passed on.
            listener.onViewTapped(activity.getCurrentFocus());
        }
    }

    /**
     * Children are tried in index order, and the first one whose subtree yields a view wins; a
     * ViewGroup whose children all miss returns null, never itself.
     */
    private View findTouchedView(View rootView, float pointX, float pointY) {
        View touchedView = null;
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        if (isPointInside(pointX, pointY, location[0], location[1], rootView.getWidth(), rootView.getHeight())) {
            if (rootView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                    View childTouchedView = ((ViewGroup) rootView).getChildAt(i);
                    touchedView = findTouchedView(childTouchedView, pointX, pointY);
                    if (touchedView != null) {
                        break;
                    }
                }
            } else {
                touchedView = rootView;
            }
        }
        return touchedView;
    }

    private boolean isPointInside(float pointX, float pointY, int rectLeft, int rectTop, int rectWidth, int rectHeight) {
        // Edges are inclusive: for left 10 and width 50, any x from 10 through 60 counts as
        // inside.
        return pointX >= rectLeft && pointX <= rectLeft + rectWidth && pointY >= rectTop && pointY <= rectTop + rectHeight;
    }

}
