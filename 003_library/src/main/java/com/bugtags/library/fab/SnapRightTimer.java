/*
 * Moves the button onto the right edge over 500 ms in 5 ms ticks, placing it at maxX minus a
 * damped cosine of the distance. It then pins the button at maxX, marks it as on the right, ends
 * the animating state and places the menu again.
 */
package com.bugtags.library.fab;

import android.os.CountDownTimer;
import android.view.WindowManager;

class SnapRightTimer extends CountDownTimer {
  final FabView fabView;
  final int distance;
  WindowManager.LayoutParams params;

  SnapRightTimer(final FabView fabView, long millisInFuture, long countDownInterval, int distance) {
    super(millisInFuture, countDownInterval);
    this.fabView = fabView;
    this.distance = distance;
    params = (WindowManager.LayoutParams) fabView.actionView.getLayoutParams();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    long d = 500 - millisUntilFinished;
    // t counts 5 ms steps from 0 to 100; at t 0, maxX minus the distance is the current x, so
    // there is no jump.
    long t = d / 5;
    params.x = fabView.maxX - (int) fabView.dampedCosine(t, distance);
    fabView.windowManager.updateViewLayout(fabView.actionView, params);
  }

  @Override
  public void onFinish() {
    params.x = fabView.maxX;
    fabView.windowManager.updateViewLayout(fabView.actionView, params);
    fabView.expandDirection = 1;
    fabView.animating = false;
    fabView.layoutMenu();
  }

}
