/*
 * Forwards clicks on the report menu item to FabView.onReportClick, which ignores them while the
 * publish menu is showing.
 */
package com.bugtags.library.fab;

import android.view.View;

class ReportClickListener implements View.OnClickListener {

  final FabView fabView;

  ReportClickListener(FabView fabView) {
    this.fabView = fabView;
  }

  @Override
  public void onClick(View view) {
    fabView.onReportClick();
  }

}
