package com.bugtags.library.obfuscated;

import com.bugtags.library.utils.PreferenceUtils;

import android.content.Context;

/**
 * The remote configuration the server sends with the init data ("rc": its version "v" and its
 * "values"), kept in the preferences so its version goes back with the next init request.
 */
public class RemoteConfigStore {
    private static final String KEY = "x-com.bugtags.library-remote_config";

    private Context context;
    private int dataMode;
    /**
     * Starts empty, so reads before onStart need no null check.
     */
    private JsonWrapper remoteConfig = JsonWrapper.empty();

    public void onStart(PlatformConfiguration platformConfiguration) {
        context = platformConfiguration.getContext();
        dataMode = platformConfiguration.getConfig().getRemoteConfigDataMode();
        // With nothing saved the config is an empty object.
        remoteConfig = JsonWrapper.parse(PreferenceUtils.getUserInfoPrefs(context).getString(KEY, "{}"));
    }

    public synchronized void save(JsonWrapper data) {
        remoteConfig = data;
        // Before onStart there is no context: the config is kept in memory only.
        if (context != null) {
            PreferenceUtils.getUserInfoEditor(context).putString(KEY, data.toString()).commit();
        }
    }

    public synchronized void purge() {
        remoteConfig = JsonWrapper.empty();
        if (context != null) {
            PreferenceUtils.getUserInfoEditor(context).remove(KEY).commit();
        }
    }

    public synchronized long getVersion() {
        return remoteConfig.optLong("v");
    }

    public int getDataMode() {
        return dataMode;
    }

    public synchronized JsonWrapper getValues() {
        return remoteConfig.child("values");
    }
}
