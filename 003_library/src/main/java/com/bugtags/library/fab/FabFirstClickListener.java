/*
 * Forwards a click on its view to the fab's onConfirmClick and does nothing else.
 */
package com.bugtags.library.fab;

import android.view.View;
import android.view.View.OnClickListener;

class FabFirstClickListener implements OnClickListener {
	
	final FabView fab;

	FabFirstClickListener(FabView fab) {
		this.fab = fab;
	}

	@Override
	public void onClick(View v) {
		fab.onConfirmClick();
	}
}
