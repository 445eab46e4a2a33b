/*
 * Handles the first dialog's positive button. It closes the dialog and, when user data is present,
 * opens the library's activity with type 200 and the url stored under the key my.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.biz.LocationTracker;

class MyIssueClickListener implements OnClickListener {
    
    final BugtagsFabController manager;
	
	MyIssueClickListener(BugtagsFabController manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() also triggers the dialog's OnCancelListener, which sends start_type 5.
		dialog.cancel();
		// Without user data nothing is opened, though the dialog still closes.
		if(LocationTracker.getInstance().getUserData() != null) {
			String url = LocationTracker.getInstance().getUserData().getString("my");
			Intent intent = new Intent(manager.activity, BugtagsActivity.class);
			intent.putExtra("type", 200);
			intent.putExtra("url", url);
			manager.activity.startActivity(intent);
		}
	}

}
