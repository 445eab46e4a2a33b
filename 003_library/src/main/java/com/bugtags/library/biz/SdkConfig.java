/*
 * Static store of SDK settings and session state, in which init must run first. Init sets the
 * environment, API URL, application, app key, device UUID and the access token saved in
 * preferences. getHeaders turns the current values into request headers, and setAccessToken saves
 * a new token and pushes the rebuilt headers to the shared HTTP client. The class also holds
 * feature switches and the floating button position, and derives broadcast action names from the
 * package name.
 */
package com.bugtags.library.biz;

import android.app.Application;

import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.NetworkConfig;
import com.bugtags.library.network.NetworkConfigBuilder;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.utils.PreferenceUtils;
import com.bugtags.library.utils.UuidUtils;

import java.util.HashMap;

public class SdkConfig {

  private static String apiUrlTemplate = "{HOST}/api";
  /**
   * Holds the unresolved template until init replaces {HOST} with the environment host; for
   * example, host "H" gives "H/api".
   */
  private static String apiUrl = "{HOST}/api";
  /**
   * Null until init runs, so isNonProduction needs init to have been called.
   */
  private static Environment environment;
  private static int osType = 2;
  private static String sdkVersion = "1.0.1";
  private static String appKey = "";
  private static String uuid = "";
  private static String accessToken = "";
  private static Application application;
  private static String packageName;
  private static int fabPosition;
  private static boolean debugEnabled = true;
  private static boolean crashReporting = true;
  private static boolean screenshotEnabled = true;

  public static void setDebugEnabled(boolean value) {
    debugEnabled = value;
  }

  public static void setScreenshotEnabled(boolean value) {
    screenshotEnabled = value;
  }

  public static boolean getScreenshotEnabled() {
    return screenshotEnabled;
  }

  public static void setCrashReporting(boolean value) {
    crashReporting = value;
  }

  public static boolean getCrashReporting() {
    return crashReporting;
  }

  public static void setFabPosition(int position) {
    fabPosition = position;
  }

  public static int getFabPosition() {
    return fabPosition;
  }

  public static void init(Application application, String appKey, String packageName, Environment env) {
    SdkConfig.environment = env;
    SdkConfig.apiUrl = SdkConfig.apiUrlTemplate.replace("{HOST}", env.getHost());
    SdkConfig.application = application;
    SdkConfig.appKey = appKey;
    SdkConfig.uuid = UuidUtils.getUuid(application);
    // Reads the token under the same preference key that setAccessToken writes, so a login
    // survives restarts; an empty string means no token is stored.
    SdkConfig.accessToken = PreferenceUtils.getUserInfoPrefs(application).getString("x-com.bugtags.library-access_token", "");
    SdkConfig.packageName = packageName;
    Logger.log("SdkConfig", "Try load access_token from cache");
  }

  public static String getApiUrl() {
    return apiUrl;
  }

  public static boolean isNonProduction() {
    return !(environment.equals(Environment.PRODUCTION));
  }

  public static String getAppKey() {
    return appKey;
  }

  public static int getOsType() {
    return osType;
  }

  public static String getSdkVersion() {
    return sdkVersion;
  }

  public static String getAccessToken() {
    return accessToken;
  }

  public static void setAccessToken(String token) {
    // The field is set first so that getHeaders below already includes the new token. This call
    // needs init to have set the application and needs CachedHttp to be initialized.
    accessToken = token;
    PreferenceUtils.getUserInfoEditor(application).putString("x-com.bugtags.library-access_token", token).commit();
    Logger.log("SdkConfig", "Save access_token");
    NetworkConfig config = new NetworkConfigBuilder()
        .setBaseUrl(SdkConfig.getApiUrl())
        .setHeaders(SdkConfig.getHeaders())
        .build();
    CachedHttp.getInstance().setConfig(config);
  }

  public static String getUuid() {
    return uuid;
  }

  public static HashMap getHeaders() {
    // A new map is built on each call with five headers; os-type is the number 2 sent as text.
    HashMap map = new HashMap();
    map.put("uuid", SdkConfig.getUuid());
    map.put("access-token", SdkConfig.getAccessToken());
    map.put("sdk-version", SdkConfig.getSdkVersion());
    map.put("os-type", String.valueOf(SdkConfig.getOsType()));
    map.put("app-key", SdkConfig.getAppKey());
    return map;
  }

  public static String getCancelAction() {
    // Puts the package name and a dot in front of a fixed suffix; for example, package "org.demo"
    // yields "org.demo." followed by the suffix.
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

  public static Application getApplication() {
    return application;
  }
}
