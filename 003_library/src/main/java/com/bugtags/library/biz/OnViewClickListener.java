/*
 * Callback that receives the view found under a tap; that view may be null.
 */
package com.bugtags.library.biz;

import android.view.View;

public interface OnViewClickListener {
  public void onViewClicked(View view);
}
