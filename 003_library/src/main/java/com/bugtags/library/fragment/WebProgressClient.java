/*
 * Mirrors page load progress on the web fragment's progress bar: the bar is shown while progress
 * is below 100, and it is hidden once progress reaches 100, after the value is set.
 */
package com.bugtags.library.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class WebProgressClient extends WebChromeClient
{
	
	final WebViewFragment webFragment;
	
	WebProgressClient(WebViewFragment webFragment)
	{
		this.webFragment = webFragment;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		if (newProgress < 100 && webFragment.progressBar.getVisibility() == ProgressBar.GONE)
		{
			webFragment.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		webFragment.progressBar.setProgress(newProgress);
		
		if (newProgress == 100)
		{
			webFragment.progressBar.setVisibility(ProgressBar.GONE);
		}
		
	}
	
}
