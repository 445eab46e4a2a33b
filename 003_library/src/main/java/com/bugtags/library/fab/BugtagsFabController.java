/*
 * Bridges the floating button to screens and dialogs. A receiver registered at construction turns
 * two broadcast actions into either a screenshot report page or a logout flow. Activity callbacks
 * keep a reference to the resumed activity, which those flows use. Each pause and resume also
 * notifies the library's service with a start_type code. Dialog listeners in this package read the
 * activity field and call back into showLogoutConfirm, so onResume must have run before any flow
 * can show anything.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.hock.ActivityListener;
import com.bugtags.library.obfuscated.ActivityScreenshot;
import com.bugtags.library.obfuscated.ScreenshotCapture;

import java.io.File;
import java.io.IOException;

/**
 * 管理悬浮窗创建相关接口
 * 
 */
public class BugtagsFabController implements ActivityListener {

	private Application application;
	private BroadcastReceiver receiver;
	/**
	 * Package-visible so the dialog listeners can start services and activities from it. Only
	 * onResume sets it here, and each entry point returns early while it is null.
	 */
	Activity activity;

	public BugtagsFabController(Application application) {
		receiver = new FabActionReceiver(this);
		// Only the report and portal actions from SdkConfig pass this filter; FabActionReceiver
		// dispatches on the same two strings.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SdkConfig.getReportAction());
		filter.addAction(SdkConfig.getPortalAction());
		application.registerReceiver(receiver, filter);
		this.application = application;
	}

	final void openScreenshotPage() {
		if (activity == null) {
			return;
		}
		String path;
		try {
			// The file is created first and the screenshot written into it; if either step throws
			// IOException, the page is not opened at all.
			path = ScreenshotCapture.createScreenshotFile();
			ActivityScreenshot.save(activity, new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The activity's current orientation travels with the file path under the ori extra.
		int ori = activity.getResources().getConfiguration().orientation;
		Intent intent = new Intent(activity, BugtagsActivity.class);
		// The type extra tells this launch (100) apart from the other launches in this package
		// (200 and 300).
		intent.putExtra("type", 100);
		intent.putExtra("file_path", path);
		intent.putExtra("ori", ori);
		activity.startActivity(intent);
	}

	final void handleLogoutRequest() {
		if (activity == null) {
			return;
		}
		String token = SdkConfig.getAccessToken();
		// An empty or null token skips the dialog and opens the activity with type 300 instead.
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(activity, BugtagsActivity.class);
			intent.putExtra("type", 300);
			activity.startActivity(intent);
		} else {
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, R.style.BtgAlertDialog);
			Builder builder = new Builder(themeWrapper);
			builder.setMessage(R.string.btg_logout_title);
			// Positive opens the user's issues, neutral moves on to the confirm dialog, and
			// negative cancels. cancel(), whether from a button or a touch outside, fires the
			// OnCancelListener, which sends start_type 5.
			builder.setPositiveButton(R.string.btg_logout_my_issue, new MyIssueClickListener(this))
					.setNeutralButton(R.string.btg_logout_do, new ShowLogoutConfirmClickListener(this))
					.setOnCancelListener(new LogoutDialogDismissListener(this))
					.setNegativeButton(R.string.btg_global_cancel, new LogoutDialogCancelListener(this)).show()
					.setCanceledOnTouchOutside(true);
			// start_type 4 is sent each time a logout dialog is shown, after show(); it pairs with
			// the 5 sent on cancel.
			Intent innerIntent = new Intent(activity, BugtagsService.class);
			innerIntent.putExtra("start_type", 4);
			activity.startService(innerIntent);
		}
	}

	final void showLogoutConfirm() {
		if (activity == null) {
			return;
		}
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, R.style.BtgAlertDialog);
		Builder builder = new Builder(themeWrapper);
		builder.setMessage(R.string.btg_logout_confirm);
		// Confirm clears the session. Cancel, by button or by outside touch, sends start_type 5
		// just as the first dialog does.
		builder.setPositiveButton(R.string.btg_global_confirm, new ConfirmLogoutClickListener(this))
				.setOnCancelListener(new ConfirmDialogDismissListener(this))
				.setNegativeButton(R.string.btg_global_cancel, new ConfirmDialogCancelListener(this)).show()
				.setCanceledOnTouchOutside(true);
		Intent innerIntent = new Intent(activity, BugtagsService.class);
		innerIntent.putExtra("start_type", 4);
		activity.startService(innerIntent);
	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {
		// Every pause sends start_type 2 and every resume sends start_type 1, using the activity
		// passed in rather than the stored field.
		Intent intent = new Intent(activity, BugtagsService.class);
		intent.putExtra("start_type", 2);
		activity.startService(intent);
	}

	@Override
	public void onResume(Activity activity) {
		// Stored before the service call, so broadcasts arriving later act on this activity.
		this.activity = activity;
		Intent intent = new Intent(activity, BugtagsService.class);
		intent.putExtra("start_type", 1);
		activity.startService(intent);
	}

	@Override
	public void onDestroy(Activity activity) {

	}

}
