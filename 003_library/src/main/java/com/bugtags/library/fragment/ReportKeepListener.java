package com.bugtags.library.fragment;

import android.content.DialogInterface;

/**
 * Keeps the report, and cancelling unlocks the floating button.
 */
class ReportKeepListener implements DialogInterface.OnClickListener
{
	
	final ReportFragment reportFragment;
	
	ReportKeepListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
	
}
