/*
 * Starts the SDK in a fixed order once start is called with the host Application. It sets up
 * caches, screen metrics and GPS tracking, then issue storage, crash capture, the HTTP client and
 * the background service. Next it restores cached init data and the saved login session, and last
 * it resends stored issues. SdkConfig must already hold the application, API URL and headers,
 * because network setup and location tracking read them there.
 */
package com.bugtags.library.biz;

import android.app.Application;
import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.issue.log.CrashHandler;
import com.bugtags.library.issue.relay.IssueReporter;
import com.bugtags.library.issue.relay.IssueStore;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.NetworkConfig;
import com.bugtags.library.network.NetworkConfigBuilder;
import com.bugtags.library.rest.AuthApi;
import com.bugtags.library.rest.InitApi;
import com.bugtags.library.obfuscated.ScreenUtils;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.utils.CacheManager;

public class AppInitializer {

  private static AppInitializer instance;
  private Application application;

  /**
   * Creates the shared instance on first use; the class-level lock stops two concurrent first
   * calls from each making one.
   */
  public synchronized static AppInitializer getInstance() {
    if (instance == null) {
      instance = new AppInitializer();
    }
    return instance;
  }

  /**
   * The application is stored before the steps run because startNetwork and restoreSession build
   * clients and start services from it.
   */
  public void start(IssueInfo issueCollector, Application application) {
    this.application = application;
    setupServices(issueCollector);
    startNetwork();
    restoreSession();
    startRelay();
  }

  private void startRelay() {
    IssueStore.resendAll();
  }

  private void setupServices(IssueInfo issueCollector) {
    CacheManager.init(this.application);
    ScreenUtils.calculate(this.application);
    LocationTracker.getInstance().setIssueCollector(issueCollector);
    LocationTracker.getInstance().startLocationUpdates();
  }

  private void startNetwork() {
    // Storage is prepared before the crash handler is registered, so a crash caught afterwards
    // already has a place to be kept.
    IssueStore.prepareStorage(CacheManager.getIssueDir());
    CrashHandler.register(IssueReporter.getInstance());
    NetworkConfig config = new NetworkConfigBuilder()
        .setBaseUrl(SdkConfig.getApiUrl())
        .setHeaders(SdkConfig.getHeaders())
        .build();
    CachedHttp.init(application, config);
    Intent intent = new Intent(application, BugtagsService.class);
    application.startService(intent);
  }

  private void restoreSession() {
    JsonObject cachedUserData = InitApi.getCachedData();
    // Cached init data with a non-empty "data" object is applied at once. A fresh load is
    // requested in both branches, and its result replaces the cached data when it arrives.
    if (cachedUserData == null || cachedUserData.getObject("data").length() <= 0) {
      loadInitData();
    } else {
      saveMembers(cachedUserData.getObject("data"));
      loadInitData();
    }

    JsonObject localUserData = AuthApi.getCachedSession();
    if (localUserData != null) {
      JsonObject userData = localUserData.getObject("data");
      JsonObject member = userData.getObject("user");
      String accessToken = userData.getString("access_token");
      LocationTracker.getInstance().setUserData(member);
      // setAccessToken also saves the token and rebuilds the HTTP config, so later requests carry
      // it in their headers.
      SdkConfig.setAccessToken(accessToken);
      if (member != null && member.getString("avatar").length() > 0) {
        Intent intent = new Intent(application, BugtagsService.class);
        intent.putExtra("start_type", 100);
        intent.putExtra("url", member.getString("avatar"));
        application.startService(intent);
      }
    }
  }

  public void loadInitData() {
    InitApi.load(new InitDataListener(this), new InitErrorListener(this));
  }

  void saveMembers(JsonObject data) {
    JsonObject members = data.getObject("members");
    LocationTracker.getInstance().setConfigData(members);
  }

}
