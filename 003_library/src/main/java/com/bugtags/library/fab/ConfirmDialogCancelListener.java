/*
 * Negative-button handler for the logout confirm dialog. It calls cancel() rather than dismiss()
 * so that ConfirmDialogDismissListener's onCancel runs.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmDialogCancelListener implements OnClickListener {
    
    final BugtagsFabController manager;
	
	ConfirmDialogCancelListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
