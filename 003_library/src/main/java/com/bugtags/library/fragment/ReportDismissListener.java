package com.bugtags.library.fragment;

import android.content.DialogInterface;

/**
 * Cancelling the tag menu unlocks the floating button that onTagLongPressed locked.
 */
class ReportDismissListener implements DialogInterface.OnCancelListener
{
	
	final ReportFragment reportFragment;
	
	ReportDismissListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		reportFragment.unlockFloatingButton();
	}
	
}
