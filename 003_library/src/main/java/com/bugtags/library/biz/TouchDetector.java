/*
 * Turns a touch sequence on an activity into a click. It records the raw down point, and when the
 * up event lands on exactly that point it searches the window's view tree for the leaf view under
 * it and passes that view to the listener.
 */
package com.bugtags.library.biz;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TouchDetector {

  private float downX;
  private float downY;
  private OnViewClickListener listener;

  public void setListener(OnViewClickListener listener) {
    this.listener = listener;
  }

  public void onTouch(Activity activity, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getRawX();
      downY = event.getRawY();
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      float upX = event.getRawX();
      float upY = event.getRawY();
      // Only a tap without movement counts as a click
      if (downX == upX && downY == upY) {
        View decorView = activity.getWindow().getDecorView();
        // Null when no leaf view contains the point, and that null is still passed to the
        // listener.
        View targetView = findTouchedView(decorView, upX, upY);
        if (listener != null) {
          listener.onViewClicked(targetView);
        }
      }
    }
  }

  // Returns the first leaf view (depth-first) that contains the given window point
  private View findTouchedView(View parent, float x, float y) {
    View targetView = null;
    int[] location = new int[2];
    parent.getLocationInWindow(location);
    if (isPointInside(x, y, location[0], location[1], parent.getWidth(), parent.getHeight())) {
      if (parent instanceof ViewGroup) {
        // Children are tried in index order and the first hit wins. A ViewGroup whose children all
        // miss yields null, not the group itself.
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
          targetView = findTouchedView(((ViewGroup) parent).getChildAt(i), x, y);
          if (targetView != null) {
            break;
          }
        }
      } else {
        targetView = parent;
      }
    }
    return targetView;
  }

  private boolean isPointInside(float x, float y, int left, int top, int width, int height) {
    // Edges count as inside: with left 0 and width 100, an x of 100 is still inside.
    return (x >= left) && (x <= left + width) && (y >= top) && ( y <= top + height );
  }

}
