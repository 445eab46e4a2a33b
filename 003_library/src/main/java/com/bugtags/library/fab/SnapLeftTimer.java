/*
 * Moves the button onto the left edge over 500 ms in 5 ms ticks, placing it at minX plus a damped
 * cosine of the distance so that it bounces and settles. It then pins the button at minX, marks it
 * as on the left, ends the animating state and places the menu again.
 */
package com.bugtags.library.fab;

import android.os.CountDownTimer;
import android.view.WindowManager;

class SnapLeftTimer extends CountDownTimer {
  final FabView fabView;
  final int distance;
  WindowManager.LayoutParams params;

  SnapLeftTimer(FabView fabView, long millisInFuture, long countDownInterval, int distance) {
    super(millisInFuture, countDownInterval);
    this.fabView = fabView;
    this.distance = distance;
    params = (WindowManager.LayoutParams) fabView.actionView.getLayoutParams();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    long d = 500 - millisUntilFinished;
    // t counts 5 ms steps from 0 to 100; at t 0 the offset equals the distance, so the move starts
    // from the current x.
    long t = d / 5;
    params.x = fabView.minX + (int) fabView.dampedCosine(t, distance);
    fabView.windowManager.updateViewLayout(fabView.actionView, params);
  }

  @Override
  public void onFinish() {
    params.x = fabView.minX;
    fabView.windowManager.updateViewLayout(fabView.actionView, params);
    fabView.expandDirection = 0;
    fabView.animating = false;
    fabView.layoutMenu();
  }
}
