/*
 * Confirm handler of the discard dialog: deletes the captured screenshot file, cancels the dialog
 * so its cancel listener unlocks the floating button, then finishes the host.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;

import com.bugtags.library.obfuscated.Logger;

import java.io.File;

class ReportDiscardListener implements DialogInterface.OnClickListener
{
	
	final ReportFragment reportFragment;
	
	ReportDiscardListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		new File(reportFragment.filePath).delete();
		Logger.debug(this, "exit: delete file: " + reportFragment.filePath);
		dialog.cancel();
		reportFragment.getHost().finish();
	}
	
}
