/*
 * Posted by collapseMenu with a 300 ms delay to hide the menu after it collapses.
 */
package com.bugtags.library.fab;

import android.view.View;

class HideMenuRunnable implements Runnable {

  final FabView fabView;

  HideMenuRunnable(FabView fabView) {
    this.fabView = fabView;
  }

  @Override
  public void run() {
    fabView.menuView.setVisibility(View.GONE);
  }

}
