/*
 * Drives a username and password login with an optional captcha. The submit listener calls
 * submitLogin, which validates the inputs, shows a progress dialog and sends the request through
 * AuthApi. LoginResponseListener and LoginErrorListener route the outcome back to onLoginSucceeded
 * or onLoginFailed, and both of those close the dialog held in loginDialog. The response listener
 * also writes captchaUrl and toggles captchaLayout, and that row's visibility later decides
 * whether submitLogin requires a captcha value.
 */
package com.bugtags.library.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.AppInitializer;
import com.bugtags.library.biz.LocationTracker;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.rest.AuthApi;
import com.bugtags.library.utils.JsonObject;

import java.util.UUID;

/**
 * Login screen. While it is resumed the floating button is locked, and the captcha row is shown
 * only after the server asks for one.
 */
public class LoginFragment extends ServiceFragment
{
	
	private EditText	usernameInput;
	private EditText	passwordInput;
	
	private EditText	captchaInput;
	private ImageView	captchaImage;
	/**
	 * Package-visible so LoginResponseListener can set it; it stays null until the server asks for
	 * a captcha, and refreshCaptcha does nothing while it is null.
	 */
	String				captchaUrl;
	/**
	 * Regenerated on each captcha refresh; the latest value is sent with the next login, and it
	 * stays null if no captcha was ever loaded.
	 */
	private String		captchaToken;
	RelativeLayout		captchaLayout;
	
	private AlertDialog	loginDialog;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.btg_fragment_login;
	}
	
	@Override
	protected void initView(ViewGroup fragmentView, Bundle savedInstanceState)
	{
		fragmentView.findViewById(R.id.finishButton).setOnClickListener(new LoginSubmitListener(this));
		fragmentView.findViewById(R.id.cancelButton).setOnClickListener(new LoginCancelListener(this));
		
		usernameInput = (EditText) fragmentView.findViewById(R.id.usernameText);
		passwordInput = (EditText) fragmentView.findViewById(R.id.passwordText);
		captchaLayout = (RelativeLayout) fragmentView.findViewById(R.id.captchaView);
		captchaInput = (EditText) fragmentView.findViewById(R.id.captchaText);
		captchaImage = (ImageView) fragmentView.findViewById(R.id.captchaImage);
		captchaImage.setOnClickListener(new CaptchaRefreshListener(this));
		
	}
	
	final void refreshCaptcha()
	{
		if (captchaUrl != null)
		{
			// A new token each time gives a distinct URL, for example base?w=160&h=72&_t=<uuid>,
			// so every tap on the image requests a different address.
			captchaToken = UUID.randomUUID().toString();
			String url = String.format("%s?w=160&h=72&_t=%s", captchaUrl, captchaToken);
			
			CachedHttp.loadImage(captchaImage, url);
		}
	}
	
	final void submitLogin()
	{
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		
		if (TextUtils.isEmpty(username))
		{
			navigator.showToastRes(R.string.btg_login_username_empty);
			return;
		}
		
		if (TextUtils.isEmpty(password))
		{
			navigator.showToastRes(R.string.btg_login_password_empty);
			return;
		}
		
		String captcha = null;
		// The captcha is required only while its row is visible; otherwise captcha stays null and
		// is sent as null.
		if (captchaLayout.getVisibility() == RelativeLayout.VISIBLE)
		{
			captcha = captchaInput.getText().toString();
			if (TextUtils.isEmpty(captcha))
			{
				navigator.showToastRes(R.string.btg_login_captcha_needed);
				return;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getHost(), R.style.BtgAlertDialog));
		builder.setMessage(R.string.btg_login_progress);
		// Kept in a field so whichever result callback runs can dismiss it and clear the
		// reference.
		loginDialog = builder.show();
		loginDialog.setCanceledOnTouchOutside(true);
		
		AuthApi.login(username, password, captcha, this.captchaToken, new LoginResponseListener(this),
				new LoginErrorListener(this));
	}
	
	void onLoginSucceeded(JsonObject response)
	{
		if (loginDialog != null)
		{
			loginDialog.dismiss();
			loginDialog = null;
		}
		
		navigator.showToastRes(R.string.btg_login_succeed);
		
		// The response here is the data object that LoginResponseListener passes in, not the whole
		// server reply.
		JsonObject user = response.getObject("user");
		String accessToken = response.getString("access_token");
		
		LocationTracker.getInstance().setUserData(user);
		SdkConfig.setAccessToken(accessToken);
		
		// Runs only after the user data and access token have been stored.
		AppInitializer.getInstance().loadInitData();
		
		// An avatar URL, when present and non-empty, is handed to BugtagsService with start_type
		// 100 before the host activity finishes.
		if (user != null && user.getString("avatar").length() > 0)
		{
			Intent download = new Intent(getHost(), BugtagsService.class);
			download.putExtra("start_type", 100);
			download.putExtra("url", user.getString("avatar"));
			getHost().startService(download);
		}
		
		getHost().finish();
	}
	
	void onLoginFailed(String message)
	{
		if (loginDialog != null)
		{
			loginDialog.dismiss();
			loginDialog = null;
		}
		
		if (message != null)
		{
			navigator.showToast(message);
		}
		else
		{
			navigator.showToastRes(R.string.btg_login_failed);
		}
	}
	
	final void closeLogin()
	{
		getHost().finish();
	}
	
	@Override
	public void onResume()
	{
		// The floating button is locked on resume and unlocked on pause, so these two calls stay
		// paired.
		lockFloatingButton();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		unlockFloatingButton();
		super.onPause();
	}
	
}
