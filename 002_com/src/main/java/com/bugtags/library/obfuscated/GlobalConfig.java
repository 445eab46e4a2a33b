/*
 * Holds process-wide settings in static fields that init fills from its arguments, the device id,
 * the default locale and saved preferences. Getters called before init return the field defaults,
 * such as the unsubstituted URL template or a null package name. Only the access token is written
 * back to preferences, through saveAccessToken; setLocale changes memory only. The action getters
 * join the package name with a fixed suffix.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.utils.UuidUtils;

import com.bugtags.library.utils.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * @exclude
 */
public class GlobalConfig {

    private static String apiUrlTemplate = "{HOST}/api";
    private static String apiUrl = "{HOST}/api";

    private static ApiHost hostConfig;
    private static String appKey = "";
    private static String deviceId = "";
    private static String locale = "";
    private static String accessToken = "";
    private static String packageName;

    private static String sdkVersion;

    public static void init(Context context,
                     String appKey,
                     String packageName,
                     ApiHost hostConfig,
                     String sdkVersion) {
        GlobalConfig.hostConfig = hostConfig;
        // The host from hostConfig replaces {HOST} in the template, so a host H yields H/api.
        GlobalConfig.apiUrl = apiUrlTemplate.replace("{HOST}", GlobalConfig.hostConfig.getHost());
        GlobalConfig.appKey = appKey;
        GlobalConfig.deviceId = UuidUtils.getUuid(context);
        GlobalConfig.locale = Locale.getDefault().toString();
        // Reads the token that saveAccessToken stores under the same key, and gives an empty
        // string when none was saved.
        GlobalConfig.accessToken = PreferenceUtils.getUserInfoPrefs(context).getString("x-com.bugtags.library-access_token", "");
        GlobalConfig.packageName = packageName;
        GlobalConfig.sdkVersion = sdkVersion;
        // Only whether a token was found is logged, never its value.
        Logger.i("Try load access_token from cache : ", !TextUtils.isEmpty(accessToken));
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getPlatformId() {
        return 2;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void saveAccessToken(String accessToken, Context context) {
        if (context == null) {
            Logger.e("Context is null!");
            return;
        }
        GlobalConfig.accessToken = accessToken;
        // Memory is updated first, and commit writes the preference synchronously, so a later init
        // reads the same token back.
        PreferenceUtils.getUserInfoEditor(context).putString("x-com.bugtags.library-access_token", accessToken).commit();
        Logger.d("Save access_token: ", !TextUtils.isEmpty(accessToken));
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Empty or unchanged values are ignored, and the new locale lives only in memory, so the next
     * init resets it to the default locale.
     */
    public static void setLocale(String locale) {
        if (!TextUtils.isEmpty(locale)
                    && !locale.equals(GlobalConfig.locale)) {
            GlobalConfig.locale = locale;
        }
    }

    public static String getLocale() {
        return locale;
    }

    public static String getCancelAction() {
        // Before init, packageName is null and String.format renders it as "null", giving a
        // "null." prefix.
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.cancel");
    }

    public static String getConfirmAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.confirm");
    }

    public static String getPortalAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.portal");
    }

    public static String getReportAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.report");
    }

    public static String getRestartLogAction() {
        return String.format("%s.%s", packageName, "com.bugtags.library.fab.restart.log");
    }

}
