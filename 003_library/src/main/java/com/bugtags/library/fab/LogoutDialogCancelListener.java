/*
 * Negative-button handler for the first logout dialog. Calling cancel() rather than dismiss()
 * makes LogoutDialogDismissListener's onCancel run.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class LogoutDialogCancelListener implements OnClickListener {
    
    final BugtagsFabController manager;
	
    LogoutDialogCancelListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
