/*
 * Neutral button of the first logout dialog. The button click closes that dialog, and
 * showLogoutConfirm opens the confirm dialog on the same activity.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ShowLogoutConfirmClickListener implements OnClickListener {
    
	final BugtagsFabController manager;
	
	ShowLogoutConfirmClickListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.showLogoutConfirm();
	}

}
