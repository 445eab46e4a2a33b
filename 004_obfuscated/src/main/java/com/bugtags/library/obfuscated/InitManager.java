/*
 * Runs the SDK's init handshake and applies the server's answer. start registers response
 * listeners for the init and login endpoints, then sends an init request unless a blocker time
 * stored in user-info preferences lies in the future. Through a hook, the init request adds the
 * remote-config version and mode, optional user data and a one-shot sync flag to the collected
 * IssueInfo. A successful reply updates the user cache, anonymous mode, the init blocker, the
 * listener, the remote config and the verified flag.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import com.bugtags.library.utils.PreferenceUtils;

import android.text.TextUtils;

import io.bugtags.platform.BugtagsRemoteConfig;

import java.io.IOException;

public class InitManager {

    private PlatformConfiguration platformConfiguration;
    private InitListener listener;
    private IssueInfo transport;
    /**
     * Default success and error callbacks, used by requestInit whenever the caller passes null.
     */
    private NetworkResponse.ResultCallback<JsonWrapper> initCallback;
    private BugtagsRemoteConfig remoteConfig;
    private RemoteConfigStore remoteConfigStore;
    private NetworkResponse.ErrorCallback initErrorCallback;
    /**
     * One-shot flag: while it is true, the next init body gets "_s": 1, and the hook then resets
     * the flag.
     */
    private boolean pendingSync;
    private KeyValueLog userDataProvider;

    public BugtagsRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public void setUserDataProvider(KeyValueLog userDataProvider) {
        this.userDataProvider = userDataProvider;
    }

    public interface InitListener {
        void onMode(int mode);
        void onAvatar(String imgUrl);
        void onDisabledPlugins(JsonWrapper pluginIds);
        void onAllEnabled();
    }

    public InitManager(PlatformConfiguration pc, IssueInfo t, InitListener l) {
        platformConfiguration = pc;
        transport = t;
        listener = l;
        // Settings and user data are applied first, then the remote config and the verified flag
        // from the same data object.
        initCallback = new NetworkResponse.ResultCallback<JsonWrapper>() {
            @Override
            public void onSuccess(JsonWrapper ret) {
                Logger.info("init", ret);
                JsonWrapper data = ret.child("data");
                // child is relied on to return an empty object, not null, when the key is
                // missing; the length check treats that as a failed init.
                if (data.length() > 0) {
                    applyInitData(data);
                    applyExtra(data);
                } else {
                    Logger.error("Bugtags Init Error! Empty Data!");
                }
            }
        };
        initErrorCallback = new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                Logger.info("Bugtags Init Error: ", error.getMessage());
                Logger.error("Bugtags Init Error: ", error);
            }
        };
        // The store is created here and wrapped by remoteConfig, so getRemoteConfig and
        // purgeRemoteConfig work before start.
        remoteConfigStore = new RemoteConfigStore();
        remoteConfig = new BugtagsRemoteConfig(remoteConfigStore);
    }

    public void start() {
        // The store is started before any init request is sent, so the hook can read its version
        // and data mode.
        remoteConfigStore.onStart(platformConfiguration);
        // This listener is keyed by the endpoint's method and full URL. It applies only the
        // settings and user part of an init reply; the remote config and the verified flag are
        // handled by initCallback alone.
        ImageLoader.register(ApiEndpoint.INIT.getKey(), new ImageLoader.ResponseListener() {
            @Override
            public void onResponse(JsonWrapper data) {
                Logger.info("init", data);
                if (data.child("data").length() > 0) {
                    applyInitData(data.child("data"));
                }
            }
        });

        // Only registers the login-reply listener. It runs even when init is blocked, so login
        // replies are still applied.
        requestPassport();

        // A blocked init skips only the request; the listeners registered above stay in place.
        if (isInitBlocked()) {
            return;
        }
        requestInit(null, null);
    }

    private void applyExtra(JsonWrapper data) {
        JsonWrapper extraData = data.child("extra");
        // Remote config is applied only when "extra" has an "rc" key, while "v" is read from the
        // outer data object, not from "extra".
        if(extraData.has("rc")){
            applyRemoteConfig(extraData.child("rc"));
        }
        platformConfiguration.setVerified(data.optBoolean("v"));
    }

    private void applyRemoteConfig(JsonWrapper remoteConfig){
        // An empty rc object is ignored, so it cannot overwrite a saved configuration.
        if(remoteConfig.length() <= 0){
            return;
        }
        remoteConfigStore.save(remoteConfig);
    }

    public void purgeRemoteConfig() {
        if (remoteConfigStore != null) {
            remoteConfigStore.purge();
        }
    }

    private boolean isInitBlocked() {
        String key = getBlockerKey();
        // Both values are in seconds. A missing key reads as 0, which is never in the future, so
        // init is not blocked.
        long now = System.currentTimeMillis() / 1000L;
        long blocker = PreferenceUtils.getUserInfoPrefs(platformConfiguration.getContext()).getLong(key, 0);
        Logger.debug(key, blocker, now);
        return blocker > now;
    }

    private void blockInitFor(int days) {
        String key = getBlockerKey();
        Logger.debug(key);
        // Example: days = 2 at now = 1000 stores 173800, and isInitBlocked stays true until the
        // clock passes that second. Zero or negative days remove the key, which lifts any block.
        if (days > 0) {
            long now = System.currentTimeMillis() / 1000L;
            // 86400 seconds per day
            now += days * 86400;
            PreferenceUtils.getUserInfoEditor(platformConfiguration.getContext()).putLong(key, now).commit();
            Logger.debug("put", now);
        } else {
            Logger.debug("remove");
            PreferenceUtils.getUserInfoEditor(platformConfiguration.getContext()).remove(key).commit();
        }
    }

    public void requestInit(NetworkResponse.ResultCallback<JsonWrapper> pSuccess, NetworkResponse.ErrorCallback pError) {
        if (pSuccess == null) {
            pSuccess = initCallback;
        }
        if (pError == null) {
            pError = initErrorCallback;
        }

        ApiRequests.requestInit(transport, platformConfiguration.getContext(), pSuccess, pError, new RequestHook(){
            @Override
            public void onRequest(Object target, Object... params) {
                // The hook expects the writer as its only argument and does nothing for any other
                // call shape.
                if(params == null || params.length != 1) return;
                JsonStreamWriter request = (JsonStreamWriter) params[0];
                try {
                    // These pairs are written through the same writer while the transport is being
                    // serialized, so they end up in the init payload.
                    request.name("rc").value(remoteConfigStore.getVersion());
                    request.name("rcm").value(remoteConfigStore.getDataMode());
                    if(userDataProvider != null){
                        request.writeName("user_data").writeMap(userDataProvider.getMap());
                    }
                    if(pendingSync){
                        request.name("_s").value(1L);
                        // Cleared only after the flag was written, so an IOException thrown
                        // earlier in the hook leaves the flag pending for the next request.
                        pendingSync = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the member-list request with its own callbacks. Only a reply whose "ret" is 0 reaches
     * the user cache, through applyMembers.
     */
    public void requestMembers() {
        NetworkResponse.ResultCallback<JsonWrapper> callback = new NetworkResponse.ResultCallback<JsonWrapper>() {
            @Override
            public void onSuccess(JsonWrapper ret) {
                Logger.info("member", ret);
                applyMembers(ret);
            }
        };

        NetworkResponse.ErrorCallback errorCallback = new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                Logger.error("Bugtags Load Member Error: ", error);
            }
        };
        ApiRequests.requestMembers(callback, errorCallback);
    }

    private void requestPassport() {
        ImageLoader.register(ApiEndpoint.PASSPORT.getKey(), new ImageLoader.ResponseListener() {

            @Override
            public void onResponse(JsonWrapper data) {
                Logger.info("passport", data);
                // A reply without a non-empty "data" object changes nothing. Otherwise the access
                // token is saved, and the user and members are stored before the avatar is
                // reported.
                JsonWrapper json = data.child("data");
                if (json.length() > 0) {
                    String token = json.optString("access_token");
                    JsonWrapper user = json.child("user");
                    JsonWrapper member = json.child("members");
                    GlobalConfig.saveAccessToken(token, platformConfiguration.getContext());
                    UserCache.getInstance().setUserInfo(user);
                    UserCache.getInstance().setMembersInfo(member);
                    if (user.optString("avatar").length() > 0) {
                        listener.onAvatar(user.optString("avatar"));
                    }
                }
            }
        });
    }

    private void applyMembers(JsonWrapper data) {
        if (data != null && data.optInt("ret") == 0) {
            JsonWrapper json = data.child("data");
            Logger.info("data:", json);
            UserCache.getInstance().setMembersInfo(json);
        }
    }

    private void applyInitData(JsonWrapper jbody) {

        // Members info
        JsonWrapper member = jbody.child("members");
        UserCache.getInstance().setMembersInfo(member);

        JsonWrapper jsettings = jbody.child("settings");
        if (jsettings.length() > 0) {
            if (jsettings.has("anon")) {
                // Anonymous mode changes only when "anon" is present: 1 turns it on, and any other
                // number turns it off.
                platformConfiguration.setAnonymous((jsettings.optInt("anon") == 1));
            }
            int blockerTime = jsettings.optInt("p");
            Logger.debug("block day", blockerTime);
            // A "p" of 0 or less clears any stored block; a positive value blocks init for that
            // many days.
            blockInitFor(blockerTime);

            JsonWrapper jversion = jsettings.child("version");
            String msg = jversion.optString("m");
            if (!TextUtils.isEmpty(msg)) {
                Logger.error("Bugtags", msg);
            }

            if (jsettings.has("mode")) {
                int mode = jsettings.optInt("mode");
                if (listener != null) {
                    listener.onMode(mode);
                }
            }

            if(jsettings.has("dp")){
                JsonWrapper disabledPlugins = jsettings.child("dp");
                // Disabled plugins are reported only when the "dp" list is non-empty.
                if(disabledPlugins.length() > 0 && listener != null) {
                    listener.onDisabledPlugins(disabledPlugins);
                }
            }

            if (jsettings.has("ea") && jsettings.optBoolean("ea") && listener != null) {
                listener.onAllEnabled();
            }
        }

        // User info
        JsonWrapper user = jbody.child("user");
        // User info is stored even when the settings are empty, and the avatar is reported only
        // when it is non-empty.
        UserCache.getInstance().setUserInfo(user);
        if (user.optString("avatar").length() > 0) {
            listener.onAvatar(user.optString("avatar"));
        }
    }

    private String getBlockerKey() {
        // The key includes the app key, so each app key has its own blocker entry: the fixed
        // prefix, a "-", then the key.
        return String.format("%s-%s",
                "x-io.bugtags.library-init_blocker", platformConfiguration.getAppKey());
    }
}
