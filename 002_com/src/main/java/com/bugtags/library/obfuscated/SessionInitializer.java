/*
 * Runs the session start-up exchange: start registers a listener for init responses, sends the
 * init request, then registers a listener for passport responses. Init data fills UserCache with
 * members and user, sets the anonymous flag on the platform configuration, and passes mode, "dp"
 * settings and avatar to the InitCallback. Passport data also saves the access token through
 * GlobalConfig. fetchMembers refreshes only the members entry of UserCache.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import android.text.TextUtils;

/**
 * @exclude
 */
public class SessionInitializer {

    /**
     * Receives values taken from server responses: the mode number, a non-empty avatar URL and the
     * non-empty "dp" settings object.
     */
    public interface InitCallback {
        void onModeReceived(int mode);
        void onAvatarReceived(String avatarUrl);
        void onSettingsReceived(JsonWrapper settings);
    }

    private PlatformConfiguration agentConfiguration;
    private IssueInfo payload;
    private InitCallback listener;

    public SessionInitializer(PlatformConfiguration agentConfiguration, IssueInfo payload, InitCallback listener) {
        this.agentConfiguration = agentConfiguration;
        this.payload = payload;
        this.listener = listener;
    }

    public void start() {
        // Keyed by the init endpoint's key; like the default success callback in init, it applies
        // the "data" object only when that object is non-empty.
        ImageLoader.register(ApiEndpoint.INIT.getKey(), new ImageLoader.ResponseListener() {
            @Override
            public void onResponse(JsonWrapper response) {
                Logger.i("init", response);
                JsonWrapper json = response.child("data");
                if (json.length() > 0) {
                    applyInitData(response.child("data"));
                }
            }
        });
        // Passing null for both callbacks makes init install its default logging handlers.
        init(null, null);
        // The passport listener is registered only after the init request is queued, and start
        // itself sends no passport request.
        loadPassport();
    }

    public void init(NetworkResponse.ResultCallback<JsonWrapper> successListener,
              NetworkResponse.ErrorCallback errorListener) {
        // Each null callback is replaced on its own, so a custom success callback still gets the
        // default error logger.
        if (successListener == null) {
            successListener = new NetworkResponse.ResultCallback<JsonWrapper>() {
                @Override
                public void onSuccess(JsonWrapper response) {
                    Logger.i("init", response);
                    JsonWrapper json = response.child("data");
                    if (json.length() > 0) {
                        applyInitData(response.child("data"));
                    } else {
                        Logger.e("Bugtags Init Error! Empty Data!");
                    }
                }
            };
        }
        if (errorListener == null) {
            errorListener = new NetworkResponse.ErrorCallback() {
                @Override
                public void onError(ApiException error) {
                    Logger.i("Bugtags Init Error: ", error.getMessage());
                    Logger.e("Bugtags Init Error: ", error);
                }
            };

        }
        // The returned request is not kept; results arrive only through the callbacks.
        RequestFactory.buildInitRequest(payload, agentConfiguration.getContext(), successListener, errorListener);
    }

    public void fetchMembers() {
        RequestFactory.buildMembersRequest(new NetworkResponse.ResultCallback<JsonWrapper>() {
            @Override
            public void onSuccess(JsonWrapper response) {
                Logger.i("member", response);
                applyMembers(response);
            }
        }, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                Logger.e("Bugtags Load Member Error: ", error);
            }
        });
    }

    private void loadPassport() {
        ImageLoader.register(ApiEndpoint.PASSPORT.getKey(), new ImageLoader.ResponseListener() {
            @Override
            public void onResponse(JsonWrapper response) {
                Logger.i("passport", response);
                JsonWrapper json = response.child("data");
                if (json.length() > 0) {
                    JsonWrapper data = response.child("data");
                    String accessToken = data.optString("access_token");
                    JsonWrapper user = data.child("user");
                    JsonWrapper members = data.child("members");
                    // The token goes to memory and preferences before the user and members are
                    // cached, so it is stored even when those later fields are empty.
                    GlobalConfig.saveAccessToken(accessToken, agentConfiguration.getContext());
                    UserCache.getInstance().setUserInfo(user);
                    UserCache.getInstance().setMembersInfo(members);
                    if (user.optString("avatar").length() > 0) {
                        listener.onAvatarReceived(user.optString("avatar"));
                    }
                }
            }
        });
    }

    private void applyMembers(JsonWrapper response) {
        // Only a response whose top-level ret is 0 updates the cache; a null response or any other
        // ret leaves the previous members in place.
        if (response == null ||
                response.optInt("ret") != 0) {
            return;
        }
        JsonWrapper data = response.child("data");
        Logger.i("data:",data);
        // Unlike the init path, members are replaced with the whole data object rather than a
        // "members" child.
        UserCache.getInstance().setMembersInfo(data);
    }

    private void applyInitData(JsonWrapper json) {
        JsonWrapper members = json.child("members");
        // Members are set before settings are examined, so they update even when settings is
        // empty.
        UserCache.getInstance().setMembersInfo(members);
        JsonWrapper settings = json.child("settings");
        if (settings.length() > 0) {
            if (settings.has("anon")) {
                // 匿名
                boolean anonymous = settings.optInt("anon") == 1 ? true : false;
                agentConfiguration.setAnonymous(anonymous);
            }
            // A non-empty "m" string under settings.version is logged at error level.
            String updateMessage = settings.child("version").optString("m");
            if (!TextUtils.isEmpty(updateMessage)) {
                Logger.e("Bugtags", updateMessage);
            }
            // The mode is forwarded only when the key is present and a listener exists.
            if (settings.has("mode")) {
                int mode = settings.optInt("mode");
                if (listener != null) {
                    listener.onModeReceived(mode);
                }
            }
            if (settings.has("dp")) {
                JsonWrapper dp = settings.child("dp");
                if (dp.length() > 0) {
                    if (listener != null) {
                        listener.onSettingsReceived(dp);
                    }
                }
            }
        }
        JsonWrapper user = json.child("user");
        // The cached user info is replaced whether or not settings were present.
        UserCache.getInstance().setUserInfo(user);
        if (user.optString("avatar").length() > 0) {
            listener.onAvatarReceived(user.optString("avatar"));
        }
    }

}
