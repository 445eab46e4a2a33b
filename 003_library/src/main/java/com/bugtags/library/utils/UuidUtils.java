package com.bugtags.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: a random UUID made on first use and kept in the user-info preferences.
 */
public class UuidUtils {
    private static final String KEY = "x-com.bugtags.library-uuid";

    /**
     * Synchronized so two first calls in one process cannot store two different ids.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = PreferenceUtils.getUserInfoPrefs(context);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes before returning, so the id is saved before anyone gets it.
            PreferenceUtils.getUserInfoEditor(context).putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
