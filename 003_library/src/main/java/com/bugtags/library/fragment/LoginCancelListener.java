/*
 * Click handler for the cancel button that finishes the login fragment's host activity, leaving
 * the login screen.
 */
package com.bugtags.library.fragment;

import android.view.View;

class LoginCancelListener implements android.view.View.OnClickListener
{
	
	final LoginFragment	loginFragment;
	
	LoginCancelListener(LoginFragment loginFragment)
	{
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		loginFragment.closeLogin();
	}
	
}
