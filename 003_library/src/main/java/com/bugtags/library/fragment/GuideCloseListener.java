/*
 * Click handler that closes the guide by popping the top fragment off the guide fragment's
 * navigator stack.
 */
package com.bugtags.library.fragment;

import android.view.View;

class GuideCloseListener implements android.view.View.OnClickListener
{
	
	final GuideFragment	guideFragment;
	
	GuideCloseListener(GuideFragment guideFragment)
	{
		this.guideFragment = guideFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		guideFragment.navigator.popTopFragment();
	}
	
}
