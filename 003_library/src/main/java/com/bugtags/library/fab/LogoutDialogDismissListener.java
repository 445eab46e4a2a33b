/*
 * Runs when the first logout dialog is cancelled, by its negative or my-issue button or by a touch
 * outside, and sends start_type 5 to the service.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;

import com.bugtags.library.BugtagsService;

class LogoutDialogDismissListener implements OnCancelListener {
    
    final BugtagsFabController manager;
	
	LogoutDialogDismissListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reads manager.activity at cancel time, so it uses the activity last resumed then.
		Intent innerIntent = new Intent(manager.activity, BugtagsService.class);
		innerIntent.putExtra("start_type", 5);
		manager.activity.startService(innerIntent);
	}

}
