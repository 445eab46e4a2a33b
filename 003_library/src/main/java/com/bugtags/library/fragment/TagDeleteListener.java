/*
 * Delete choice of the tag menu: cancels the menu, which unlocks the floating button, then removes
 * the selected tag and clears selectedTag.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;

class TagDeleteListener implements DialogInterface.OnClickListener
{
	
	final ReportFragment reportFragment;
	
	TagDeleteListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		reportFragment.tagCloudView.removeTag(reportFragment.selectedTag);
		reportFragment.selectedTag = null;
	}
	
}
