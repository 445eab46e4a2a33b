package com.bugtags.library.fragment;

import android.content.DialogInterface;

/**
 * Cancelling the tag menu stops the capture service that onTagLongPressed started.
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
		reportFragment.stopCaptureService();
	}
	
}
