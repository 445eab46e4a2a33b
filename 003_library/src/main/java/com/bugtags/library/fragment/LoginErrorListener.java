/*
 * Volley error callback for the login request; any network error reports failure with a null
 * message, so the generic failure toast shows.
 */
package com.bugtags.library.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener
{
	
	final LoginFragment	loginFragment;
	
	LoginErrorListener(LoginFragment loginFragment)
	{
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		loginFragment.onLoginFailed(null);
	}
	
}
