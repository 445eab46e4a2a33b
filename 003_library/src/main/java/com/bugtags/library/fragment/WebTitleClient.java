/*
 * Once a page finishes loading, copies the WebView's page title into the fragment's title, keeping
 * the previous title when the page has none or an empty one.
 */
package com.bugtags.library.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebTitleClient extends WebViewClient
{
	final WebViewFragment webFragment;

	WebTitleClient(WebViewFragment webFragment)
	{
		this.webFragment = webFragment;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (webFragment.webView.getTitle() != null && webFragment.webView.getTitle().length() > 0)
		{
			webFragment.setTitleText(webFragment.webView.getTitle());
		}
	}
	
}
