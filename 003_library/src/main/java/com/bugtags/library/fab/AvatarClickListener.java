/*
 * Forwards clicks on the avatar menu item to FabView.onPortalClick, which collapses the menu and
 * broadcasts the portal action.
 */
package com.bugtags.library.fab;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {

  final FabView fabView;

  AvatarClickListener(final FabView fabView) {
    this.fabView = fabView;
  }

  @Override
  public void onClick(View view) {
    fabView.onPortalClick();
  }

}
