/*
 * Edit choice of the tag menu: cancels the menu to unlock the floating button, then pushes
 * TagEditFragment with the selected tag's data and code 200, which onPopped treats as an edit.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class TagEditListener implements DialogInterface.OnClickListener
{
	
	final ReportFragment reportFragment;
	
	TagEditListener(ReportFragment reportFragment)
	{
		this.reportFragment = reportFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		
		Bundle args = new Bundle();
		args.putParcelable("tag", reportFragment.selectedTag.getData());
		reportFragment.navigator.pushFragment(TagEditFragment.class, args, false, 200);
	}
	
}
