/*
 * Click handler for the retry view that pops the top fragment off the web fragment's navigator
 * stack.
 */
package com.bugtags.library.fragment;

import android.view.View;

class WebRetryClickListener implements View.OnClickListener
{
	
	final WebViewFragment webFragment;
	
	WebRetryClickListener(WebViewFragment webFragment)
	{
		this.webFragment = webFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		webFragment.navigator.popTopFragment();
	}
	
}
