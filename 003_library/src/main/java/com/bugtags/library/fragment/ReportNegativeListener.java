package com.bugtags.library.fragment;

import android.content.DialogInterface;

/**
 * Calls cancel instead of dismiss so the cancel listener still unlocks the floating button.
 */
class ReportNegativeListener implements DialogInterface.OnClickListener
{
	
	final ReportFragment reportFragment;
	
	ReportNegativeListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
	
}
