/*
 * Forwards a click on its view to the fab's onCancelClick and does nothing else.
 */
package com.bugtags.library.fab;

import android.view.View;
import android.view.View.OnClickListener;

class FabSecondClickListener implements OnClickListener {
	
	final FabView fab;

	FabSecondClickListener(FabView fab) {
		this.fab = fab;
	}

	@Override
	public void onClick(View v) {
		fab.onCancelClick();
	}
}
