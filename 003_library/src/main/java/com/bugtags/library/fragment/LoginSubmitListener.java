/*
 * Click handler for the finish button that starts validation and sending of the login through the
 * login fragment.
 */
package com.bugtags.library.fragment;

import android.view.View;

class LoginSubmitListener implements android.view.View.OnClickListener
{
	
	final LoginFragment	loginFragment;
	
	LoginSubmitListener(LoginFragment loginFragment)
	{
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		loginFragment.submitLogin();
	}
	
}
