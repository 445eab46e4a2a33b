/*
 * Back button handler for the web page screen: it steps back through page history, and leaves the
 * screen once no history remains.
 */
package com.bugtags.library.fragment;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final WebViewFragment fragment;

	BackClickListener(WebViewFragment wf) {
		this.fragment = wf;
	}

	@Override
	public void onClick(View arg0) {
		if (fragment.webView.canGoBack()) {
			fragment.webView.goBack();
		} else {
			fragment.navigator.popTopFragment();
		}

	}
}
