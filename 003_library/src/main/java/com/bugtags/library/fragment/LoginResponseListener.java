/*
 * Parses the login reply: ret 0 with a non-empty data object counts as success and passes data on,
 * while any other ret shows or hides the captcha row and reports failure with the server's msg or,
 * if that is empty, null.
 */
package com.bugtags.library.fragment;

import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

class LoginResponseListener implements Response.Listener<JsonObject>
{
	
	final LoginFragment	loginFragment;
	
	LoginResponseListener(LoginFragment loginFragment)
	{
		this.loginFragment = loginFragment;
	}
	
	@Override
	public void onResponse(JsonObject response)
	{
		Logger.debug(this, "response ret: " + response.getInt("ret"));
		int status = response.getInt("ret");
		
		if (status == 0)
		{
			// With ret 0 but an empty data object neither callback runs, so the progress dialog
			// stays open.
			if (response.getObject("data").length() > 0)
			{
				JsonObject data = response.getObject("data");
				loginFragment.onLoginSucceeded(data);
			}
		}
		else
		{
			// these codes ask for a captcha
			if (status == 100007 || status == 100006)
			{
				loginFragment.captchaLayout.setVisibility(RelativeLayout.VISIBLE);
				// captchaUrl must be set before refreshCaptcha, which skips a null URL.
				loginFragment.captchaUrl = response.getObject("data").getString("url");
				loginFragment.refreshCaptcha();
			}
			else
			{
				loginFragment.captchaLayout.setVisibility(RelativeLayout.GONE);
			}
			
			if (response.getString("msg").length() > 0)
			{
				loginFragment.onLoginFailed(response.getString("msg"));
			}
			else
			{
				loginFragment.onLoginFailed(null);
			}
		}
		
	}
	
}
