/*
 * Shows a web page inside the host's fragment stack, with a title bar, a progress bar, and chrome
 * and view clients that each receive this fragment. openUrl and openUrlWithTitle pack the url and
 * title into arguments that initView reads back to load the page. The bar's back button and the
 * back key both walk page history first. onBackPressed returns false while history remains and
 * true otherwise.
 */
package com.bugtags.library.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugtags.library.R;
import com.bugtags.library.base.FragmentHost;
import com.bugtags.library.obfuscated.Logger;

public class WebViewFragment extends ServiceFragment {

	WebView webView;
	private TextView titleText;
	ProgressBar progressBar;

	public static void openUrl(FragmentHost host, String _url) {
		// An empty title is skipped by initView, so the bar keeps its layout text.
		openUrlWithTitle(host, _url, "", 0);
	}

	public static void openUrlWithTitle(FragmentHost host, String _url,
			String _title, int flags) {
		Bundle data = new Bundle();
		// A null url or title is left out of the bundle rather than stored as null.
		if (_url != null)
			data.putString("url", _url);
		if (_title != null)
			data.putString("title", _title);
		host.pushFragmentToPushStack(WebViewFragment.class, data, false, flags);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.btg_fragment_webview;
	}

	@Override
	protected void initView(ViewGroup _view, Bundle savedInstanceState) {
		webView = (WebView) _view.findViewById(R.id.webView);
		titleText = (TextView) _view.findViewById(R.id.bar_text_middle);
		progressBar = (ProgressBar) _view.findViewById(R.id.pBar);
		_view.findViewById(R.id.bar_left).setOnClickListener(
				new BackClickListener(this));

		((TextView) _view.findViewById(R.id.bar_text_right))
				.setText(R.string.btg_global_close);
		_view.findViewById(R.id.bar_text_right).setOnClickListener(
				new WebRetryClickListener(this));
		// Resize mode applies while this screen is shown; onDetach switches the window back to pan
		// mode.
		getHost().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// On API 11 and up session cookies are removed; older versions only create and start
		// cookie sync.
		if (Build.VERSION.SDK_INT >= 11) {
			CookieManager.getInstance().removeSessionCookie();
		} else {
			CookieSyncManager.createInstance(getHost());
			CookieSyncManager.getInstance().startSync();
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new WebTitleClient(this));

		if (args != null) {
			String title = args.getString("title");
			String url = args.getString("url");

			// With containerId 100 the common title bar is hidden.
			if (containerId == 100) {
				_view.findViewById(R.id.common_title).setVisibility(View.GONE);
			}

			// An empty or missing url leaves the view blank.
			if (url != null && url.length() != 0) {
				Logger.debug(this, url);
				webView.loadUrl(url);
			}

			if (title != null && title.length() != 0) {
				setTitleText(title);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return false;
		} else {
			return true;
		}
	}

	void setTitleText(String title) {
		titleText.setText(title);
	}

	@Override
	public void onDetach() {
		webView.stopLoading();
		// The current load is stopped and the view is pointed at a local asset path before
		// detaching; the keyboard is then hidden and pan mode restored.
		webView.loadUrl("file:///android_asset/nonexistent.html");

		navigator.hideKeyboard();

		getHost().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onDetach();
	}

	@Override
	public void onResume() {
		lockFloatingButton();
		super.onResume();
	}

	@Override
	public void onPause() {
		unlockFloatingButton();
		super.onPause();
	}

}
