package com.bugtags.library.fragment;

import android.content.DialogInterface;

/**
 * Unlocks the floating button when the discard dialog is cancelled.
 */
class ReportCancelListener implements DialogInterface.OnCancelListener
{
	
	final ReportFragment	reportFragment;
	
	ReportCancelListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		reportFragment.unlockFloatingButton();
	}
	
}
