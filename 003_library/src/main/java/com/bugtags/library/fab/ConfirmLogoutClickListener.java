/*
 * Confirms logout: it closes the dialog, drops the stored token and session, reloads init data,
 * then notifies the service with start_type 100.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.biz.AppInitializer;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.rest.AuthApi;

class ConfirmLogoutClickListener implements OnClickListener {
	
	final BugtagsFabController manager;
	
	ConfirmLogoutClickListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() rather than dismiss(), so ConfirmDialogDismissListener's start_type 5 is also
		// sent.
		dialog.cancel();
		SdkConfig.setAccessToken("");
		AuthApi.clearSession();
		AppInitializer.getInstance().loadInitData();
		// The url extra is set to an empty string, not left out.
		Intent innerIntent = new Intent(manager.activity, BugtagsService.class);
		innerIntent.putExtra("start_type", 100);
		innerIntent.putExtra("url", "");
		manager.activity.startService(innerIntent);
	}

}
