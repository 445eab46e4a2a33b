/*
 * Runs the login screen: it validates the typed username and password (and a captcha once the
 * server asks for one), sends them through ApiRequests.requestLogin, and shows a progress dialog
 * until a callback answers. On success it stores the user, members and access token, and records
 * the username with its token under the current app key in the "signin_logs" JSON kept in the disk
 * cache. It then fetches the default remote config, may start BugtagsService with the avatar URL,
 * and finishes the activity. The quick sign-in button is visible only while stored logins exist
 * for this app key, and that check is redone whenever the screen comes back into view.
 */
package com.bugtags.library.obfuscated;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;

import io.bugtags.ui.R;

import java.util.UUID;

public class LoginFragment extends BaseProgressFragment {
    private ImageView quickSignInButton;
    private EditText usernameField;
    private EditText passwordField;
    private RelativeLayout captchaLayout;
    private EditText captchaField;
    private ImageView captchaImage;
    /**
     * Whole parsed "signin_logs" document, keyed by app key; it is what saveSigninLogs serialises.
     */
    private JsonWrapper signinLogs;
    /**
     * Logins for the current app key, mapping each username to the access token saved at login.
     */
    private JsonWrapper currentLogins;
    /**
     * Stays null until a captcha-required response supplies it; refreshCaptcha does nothing while
     * it is null.
     */
    private String captchaUrl;
    /**
     * A fresh random value for each captcha image, put in the image URL's _t parameter and sent
     * with the next login request.
     */
    private String captchaNonce;
    /**
     * Progress dialog for the running request; both showLoginError and onLoginSucceeded dismiss it
     * and set it back to null.
     */
    private AlertDialog loginDialog;
    /**
     * Non-null only while a request is in flight; both callbacks clear it, and onDestroy cancels
     * it if it is still set.
     */
    private MembersRequest loginRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_login;
    }

    @Override
    protected void initViews(ViewGroup contentView, Bundle savedInstanceState) {
        contentView.findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        contentView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        usernameField = (EditText) contentView.findViewById(R.id.usernameText);
        passwordField = (EditText) contentView.findViewById(R.id.passwordText);
        captchaLayout = (RelativeLayout) contentView.findViewById(R.id.captchaView);
        captchaField = (EditText) contentView.findViewById(R.id.captchaText);
        captchaImage = (ImageView) contentView.findViewById(R.id.captchaImage);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        quickSignInButton = (ImageView) contentView.findViewById(R.id.quickSignIn);
        quickSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.pushFragmentToPushStack(QuickSignInFragment.class,
                        null, true, 0);
            }
        });

        // Decides the quick sign-in button's first visibility from the logins already on disk.
        refreshQuickSignIn();
    }

    private void refreshQuickSignIn() {
        loadSigninLogs();
        // INVISIBLE rather than GONE, so the button keeps its space in the layout when there are
        // no stored logins.
        quickSignInButton.setVisibility(currentLogins.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Falls back to an empty document when there is no disk cache or nothing is stored. When the
     * cache returns null, a document parsed by an earlier call is kept.
     */
    private void loadSigninLogs() {
        // 加载本地存储的用户登陆信息
        if (PlatformServiceLauncher.getDiskCache() != null) {
            String signinLogsData = PlatformServiceLauncher.getDiskCache().get("signin_logs");
            if (signinLogsData != null) {
                signinLogs = JsonWrapper.parse(signinLogsData);
            }
        }
        if (signinLogs == null) {
            signinLogs = JsonWrapper.empty();
        }

        currentLogins = signinLogs.child(PlatformServiceLauncher.getAppKey());
        // Reached both when the app key is absent and when its object is empty; an empty object is
        // then stored under the key, so later puts have a child to go into.
        if (currentLogins.length() <= 0) {
            currentLogins = JsonWrapper.empty();
            signinLogs.put(PlatformServiceLauncher.getAppKey(), currentLogins);
        }
    }

    /**
     * Rewrites the whole "signin_logs" string; without a disk cache, nothing is persisted.
     */
    public void saveSigninLogs() {
        if (PlatformServiceLauncher.getDiskCache() != null) {
            PlatformServiceLauncher.getDiskCache().put("signin_logs", signinLogs.toString());
        }
    }

    /**
     * Each call makes a new nonce, so the URL changes every time, for example
     * base?w=160&h=72&_t=<new uuid>, and the same nonce then travels with the login request.
     */
    private void refreshCaptcha() {
        if (captchaUrl != null) {
            captchaNonce = UUID.randomUUID().toString();
            String url = String.format("%s?w=160&h=72&_t=%s", captchaUrl, captchaNonce);
            Logger.info("url:", url);
            ImageLoader.loadImage(captchaImage, url);
        }
    }

    /**
     * Checks run in order username, password, captcha; the first empty one shows its toast and
     * returns before any dialog or request. Username and password are trimmed, but the captcha
     * text is not.
     */
    private void submitLogin() {
        final String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            navigator.showToast(R.string.btg_login_username_empty);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            navigator.showToast(R.string.btg_login_password_empty);
            return;
        }

        // The captcha stays null whenever the captcha panel is not visible.
        String captcha = null;
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            captcha = captchaField.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                navigator.showToast(R.string.btg_login_captcha_needed);
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.BtgAlertDialog));
        builder.setMessage(R.string.btg_login_progress);
        loginDialog = builder.show();
        // Touching outside dismisses only the dialog; the request keeps running, and its callbacks
        // still act.
        loginDialog.setCanceledOnTouchOutside(true);

        loginRequest = ApiRequests.requestLogin(username, password, captcha, captchaNonce,
                new NetworkResponse.ResultCallback() {
                    public void handleResponse(JsonWrapper response) {
                        loginRequest = null;
                        // A ret of 0 with an empty data object takes neither branch, so neither
                        // onLoginSucceeded nor showLoginError runs.
                        int code = response.optInt("ret");

                        if (code == 0) { // 登陆成功
                            if (response.child("data").length() > 0) {
                                JsonWrapper data = response.child("data");
                                onLoginSucceeded(data, username);
                            }
                        } else {
                            // 需要展示验证码
                            if (code == 100007 || code == 100006) {
                                captchaLayout.setVisibility(View.VISIBLE);
                                captchaUrl = response.child("data").optString("url");
                                refreshCaptcha();
                            } else {
                                captchaLayout.setVisibility(View.GONE);
                            }

                            // 登陆失败
                            if (response.optString("msg").length() > 0) {
                                showLoginError(response.optString("msg"));
                            } else {
                                Logger.error("Bugtags Login Error! Empty Data!");
                                showLoginError(null);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((JsonWrapper) response);
                    }
                }, new NetworkResponse.ErrorCallback() {
                    @Override
                    public void onError(ApiException error) {
                        loginRequest = null;
                        Logger.error("Bugtags Login Error: ", error);
                        // Concatenating with "" turns the exception into its toString text for the
                        // toast.
                        showLoginError(error + "");
                    }
                });
    }

    /**
     * Dismisses the dialog before the activity check, so it closes even when the fragment is
     * detached. When detached, nothing is stored.
     */
    private void onLoginSucceeded(JsonWrapper response, String username) {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        if (getActivity() == null) {
            return;
        }

        navigator.showToast(R.string.btg_login_succeed);
        JsonWrapper user = response.child("user");
        String accessToken = response.optString("access_token");

        UserCache.getInstance().setUserInfo(user);
        GlobalConfig.saveAccessToken(accessToken, getActivity());
        JsonWrapper members = response.child("members");
        UserCache.getInstance().setMembersInfo(members);

        // Stored by username, so logging in again with the same name replaces the earlier token.
        currentLogins.put(username, accessToken);
        saveSigninLogs();
        CoreService.getAgent().fetchDefaultRemoteConfig();

        // Start type 100 with the avatar url is sent only when the user object has a non-empty
        // avatar.
        if (user.optString("avatar").length() > 0) {
            Intent intent = new Intent(getActivity(), BugtagsService.class);
            intent.putExtra("start_type", 100);
            intent.putExtra("url",
                    user.optString("avatar"));
            getActivity().startService(intent);
        }

        getActivity().finish();
    }

    private void showLoginError(String message) {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        if (message != null) {
            navigator.showToast(message);
        } else {
            navigator.showToast(R.string.btg_login_failed);
        }
    }

    private void onCancel() {
        getActivity().finish();
    }

    @Override
    public void onTransitionIn(PageEvent event) {
        super.onTransitionIn(event);
        // Re-reads the logins on return, since the quick sign-in screen may have deleted some.
        refreshQuickSignIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        showStatus4();
    }

    @Override
    public void onPause() {
        super.onPause();
        showStatus5();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight, so no callback touches the views of a destroyed
        // fragment.
        if (loginRequest != null) {
            loginRequest.cancel();
        }
    }
}
