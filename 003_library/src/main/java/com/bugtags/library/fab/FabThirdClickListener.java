/*
 * Forwards a click on its view to the fab's dismissMenu and does nothing else.
 */
package com.bugtags.library.fab;

import android.view.View;
import android.view.View.OnClickListener;

class FabThirdClickListener implements OnClickListener {
	
	final FabView fab;

	FabThirdClickListener(FabView fab) {
		this.fab = fab;
	}

	@Override
	public void onClick(View v) {
		fab.dismissMenu();
	}
}
