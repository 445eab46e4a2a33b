/*
 * Click handler that asks the login fragment to load a fresh captcha image under a new token.
 */
package com.bugtags.library.fragment;

import android.view.View;

class CaptchaRefreshListener implements android.view.View.OnClickListener
{
	
	final LoginFragment	loginFragment;
	
	CaptchaRefreshListener(LoginFragment loginFragment)
	{
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		loginFragment.refreshCaptcha();
	}
	
}
