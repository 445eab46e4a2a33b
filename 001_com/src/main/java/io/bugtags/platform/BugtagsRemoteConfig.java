/*
 * Typed lookups over the store's current JSON values: each getter fetches the values on every call
 * and returns the default only when the key is absent.
 */
package io.bugtags.platform;

import com.bugtags.library.obfuscated.JsonWrapper;
import com.bugtags.library.obfuscated.RemoteConfigStore;

/**
 * The values the server configured for this app, as the last init data gave them.
 */
public class BugtagsRemoteConfig {
    private final RemoteConfigStore store;

    public BugtagsRemoteConfig(RemoteConfigStore store) {
        this.store = store;
    }

    public String getString(String key, String defaultValue) {
        JsonWrapper values = store.getValues();
        // A key that is present is read with optString even if it holds another JSON type.
        return values.has(key) ? values.optString(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        JsonWrapper values = store.getValues();
        return values.has(key) ? values.optInt(key) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        JsonWrapper values = store.getValues();
        return values.has(key) ? values.optBoolean(key) : defaultValue;
    }
}
