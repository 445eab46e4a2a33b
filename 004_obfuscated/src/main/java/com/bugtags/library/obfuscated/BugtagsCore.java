/*
 * Wires the SDK's subsystems together and acts as the one object behind the public API and behind
 * the callbacks those subsystems raise. install builds the core on a looper thread, registers it
 * with CoreService, then runs start either inline or on BackgroundExecutor. The constructor sets
 * up the configuration, agent, UI launcher and plugin registry. start then runs initCore,
 * initModules and initRemote, which create the logs, issue storage, reporter, sender and remote
 * config loader that the later API methods delegate to. The static started flag records whether
 * start finished. Many fields stay null until start has run.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import com.bugtags.library.utils.CacheManager;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.BugtagsService;

import io.bugtags.agent.Agent;
import io.bugtags.agent.AgentConfiguration;
import io.bugtags.agent.network.TransactionQueue;
import io.bugtags.platform.BugtagsRemoteConfig;
import io.bugtags.platform.IPlugin;
import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.nat.NativeAppKeySign;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class BugtagsCore implements PlatformApi, InitManager.InitListener, LocationHelper.LocationCallback, ReportFiller, CrashListener, ForegroundDetector.ForegroundListener, ImageLoader.RequestListener {
    /**
     * Static host descriptor that every core shares. While its name is "online", the constructor
     * rewrites it to a host keyed by the hashed app key, and initCore hands it to ApiServer and
     * GlobalConfig.
     */
    public static ApiHost serverConfig = new ApiHost("sdk-host.example", "online");
    private PlatformServiceLauncher uiManager;
    /**
     * Static, so it is shared by every instance. install sets it after start() returns or fails,
     * and setStarted sets it directly.
     */
    private static boolean started = false;
    private StartupHook moduleStarter;
    private BugtagsOptions options;
    private PlatformConfiguration platformConfiguration;
    private FeatureConfig uiConfiguration;
    private LocationHelper locationTracker;
    private InitManager remoteConfigLoader;
    private IssueInfo sessionInfo;
    private CrashReporter issueReporter;
    private IssueStorage issueQueue;
    private JobQueue issueSender;
    private PluginRegistry pluginRegistry;
    private AgentConfiguration agentConfiguration;
    private TouchDetector touchTracker;
    private KeyValueLog userDataStore;
    private BreadcrumbLog userStepLog;
    private TextLogger bugtagsLog;
    private ConsoleLog consoleLog;
    private TransactionQueue transactionQueue;
    private AnrDetector anrWatcher;
    private Agent agent;
    private Handler handler;
    /**
     * Makes onAllEnabled register the activity plugin at most once per core.
     */
    private boolean pluginRegistered = false;
    /**
     * Stays true until the first foreground event, which onBecameForeground consumes without
     * fetching remote config.
     */
    private boolean freshInit = true;

    /**
     * Sets up only the objects that need no session or cache: configuration, log level, startup
     * hook, agent, UI launcher and plugin registry. start() builds the rest.
     */
    private BugtagsCore(final Application app, String appKey, int invocationEvent, BugtagsOptions options) {
        // Only 0 to 2 are accepted here. Later calls to setInvocationEvent are not range-checked;
        // invoke() passes 99 to the UI manager alone.
        if(invocationEvent < 0 || invocationEvent > 2) {
            throw new RuntimeException("event will be one of BTGInvocationEventNone, BTGInvocationEventShake, BTGInvocationEventBubble");
        }
        // Java assertions run only when enabled at runtime, so these checks may be skipped;
        // nothing else here rejects a null app or key.
        assert app != null;
        assert appKey != null;

        // myLooper() is null on a plain worker thread, and the Handler built next needs a looper
        // to post the start callback back to this thread.
        if(Looper.myLooper() == null) {
            throw new IllegalStateException("Bugtags should be initialized in Main Thread, use StartOption.startAsync if you want asyn startup.");
        }

        // start() uses this handler to post the start callback, and initModules passes it to
        // ImageLoader.init.
        handler = new Handler(Looper.myLooper());

        this.options = options;
        // A serverConfig with any other name is left as it is, so assigning serverConfig before
        // install selects a different host.
        if(serverConfig.getName().equals("online")) {
            serverConfig.reset(String.format("%s.sdk-host.example", HashUtils.hash(appKey)), "online");
        }

        // Network is switched on unconditionally here; isNetworkAvailable and isSignInRequired
        // both read this flag.
        this.platformConfiguration = new PlatformConfiguration(app, appKey, invocationEvent, options);
        this.platformConfiguration.setNetworkEnabled(true);
        this.platformConfiguration.setLogLevel(options.getLogLevel());
        this.platformConfiguration.setActivityClass(BugtagsActivity.class);
        this.platformConfiguration.setServiceClass(BugtagsService.class);
        // Runs after the configuration takes the options' level, so Logger and the configuration
        // agree.
        Logger.setLogLevel(platformConfiguration.getLogLevel());

        moduleStarter = new StartupHook();
        // The startup hook, agent and plugin registry each get onStart with the same
        // configuration. pluginRegistry must exist before initModules, which makes it the log
        // dispatcher for several logs.
        moduleStarter.onStart(platformConfiguration);

        agentConfiguration = BugtagsOptions.formAgentConfiguration(options);
        agent = new Agent(agentConfiguration);
        agent.onStart(platformConfiguration);

        this.uiConfiguration = BugtagsOptions.formUiConfiguration(options);
        uiManager = new PlatformServiceLauncher(uiConfiguration);

        pluginRegistry = new PluginRegistry();
        pluginRegistry.onStart(platformConfiguration);
    }

    /**
     * The core is registered with CoreService before start() runs. In async mode this method
     * returns right away, start() runs on BackgroundExecutor, and isStarted() stays false until it
     * completes.
     */
    public static void install(Application app, String appKey, int invocationEvent, BugtagsOptions options) throws IOException {
        // The constructor runs on the caller's thread even in async mode, so the looper check
        // applies to whoever calls install.
        final BugtagsCore core = new BugtagsCore(app, appKey, invocationEvent, options);
        // Registered before start so that CoreService holds the core during an async start; calls
        // that arrive before start completes reach fields that are still null.
        CoreService.setAgent(core);
        if(options.isStartAsync()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        core.start();
                        // The flag becomes true only after start() returns. An IOException sets it
                        // false, and any other exception leaves the runnable without touching it.
                        started = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        started = false;
                    }
                }
            });
        } else {
            // In sync mode an IOException from start propagates to install's caller and started is
            // not set.
            core.start();
            started = true;
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * The steps must run in this order. initCore creates the session, GlobalConfig and CacheManager that
     * initModules uses, and initRemote needs the issue queue and user data store created by
     * initModules. The invocation event and the start callback come last.
     */
    public void start() throws IOException{
        initCore();
        initModules();
        initRemote();

        // autoStart is true only here. Later changes through setInvocationEventMode and onMode
        // pass false.
        setInvocationEvent(platformConfiguration.getInvocationEvent(), true);
        Logger.error(String.format("BUGTAGS: Bugtags v%s started successfully", "2.3.0"));

        // Posting to handler runs the user's callback on the constructing thread's looper, even
        // when start itself ran on BackgroundExecutor.
        if(platformConfiguration.getConfig().getStartCallback() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    platformConfiguration.getConfig().getStartCallback().run();
                }
            });
        }
    }

    private void initCore() {
        // Runs first in start, before initRemote and registerPlugin read isMainProcess.
        platformConfiguration.checkMainProcess();
        // The session record. CrashReporter and InitManager receive it, and onLocationReceived
        // writes coordinates into it.
        sessionInfo = new IssueInfo(platformConfiguration.getContext(), platformConfiguration.getInvocationEvent(), platformConfiguration.getConfig());
        ApiServer.setHost(serverConfig, platformConfiguration.getContext());
        // replace strips a "-SNAPSHOT" suffix from the version; the literal shown has none, so it
        // passes through unchanged.
        GlobalConfig.init(platformConfiguration.getContext(), platformConfiguration.getAppKey(), sessionInfo.getContext().getPackageName(), serverConfig, "2.3.0".replace("-SNAPSHOT", ""));
        // Must come before initModules, which asks CacheManager for the issue directory.
        CacheManager.init(platformConfiguration.getContext());
        ScreenUtils.calculate(platformConfiguration.getContext());
    }

    private void initModules() throws IOException{
        // ForegroundDetector is registered only on API 14 and up, so on older devices
        // onBecameForeground never fires and no foreground-driven config fetch happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForegroundDetector.init(platformConfiguration.getContext());
            ForegroundDetector.getInstance().addListener(this);
        }

        //userStep
        userStepLog = new BreadcrumbLog(options.getExtraOptions().get("BTGUserStepLogCapacityKey"));
        // Step, user-data and text logs report through the plugin registry. The step log is also
        // fed by touchTracker and by the lifecycle calls in onResume and onPause.
        userStepLog.setLogDispatcher(pluginRegistry);

        touchTracker = new TouchDetector();
        touchTracker.setTouchListener(userStepLog);

        userDataStore = new KeyValueLog();
        userDataStore.setLogDispatcher(pluginRegistry);

        bugtagsLog = new TextLogger(options.getExtraOptions().get("BTGBugtagsLogCapacityKey"));
        bugtagsLog.setLogDispatcher(pluginRegistry);

        // consoleLog gets no log dispatcher. Its text reaches reports only through collectLogs,
        // and only while console tracking is on.
        consoleLog = new ConsoleLog(options.getExtraOptions().get("BTGConsoleLogCapacityKey"), options.getExtraOptions().get("BTGConsoleLogLengthCapacityKey"));

        // agent
        transactionQueue = TransactionQueue.getInstance();
        // TransactionQueue is a process-wide singleton, so clearAllLogs empties it for every
        // holder of that instance.
        transactionQueue.setLogDispatcher(pluginRegistry);

        // The reported window size is always the full screen from ScreenUtils, whatever
        // defaultSize is. A focused view whose tag equals the marker string is ignored.
        WindowHook.setCallback(new WindowHook.Callback() {
            @Override
            public Point adjustWindowSize(Point defaultSize) {
                return new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            }

            @Override
            public boolean shouldIgnore(View currentFocus) {
                return currentFocus != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(currentFocus.getTag());
            }
        });

        uiManager.onStart(platformConfiguration);

        // With this core as request listener, onRequest stamps the identity and signing headers
        // onto ImageLoader's requests.
        ImageLoader.init(platformConfiguration.getContext(), handler);
        ImageLoader.setRequestListener(this);

        // The queue and the reporter use the same issue cache directory, which CacheManager prepared
        // in initCore.
        issueQueue = new IssueStorage(CacheManager.getIssueDir());
        // The queue and the reporter share the issue directory that CacheManager prepared in
        // initCore.
        issueReporter = new CrashReporter(platformConfiguration, sessionInfo, CacheManager.getIssueDir());
        issueReporter.setIssueFiller(this);

        // Crash tracking at startup follows the configuration. setTrackingCrashes can later
        // register or unregister the handler.
        if (platformConfiguration.isTrackingCrashLog()) {
            CrashHandler.register(this);
        }

        // The ANR detector is created only when tracking is on at start; otherwise anrWatcher
        // stays null, and nothing shown here re-reads the flag later.
        if (platformConfiguration.isTrackingAnr()) {
            anrWatcher = new AnrDetector();
            anrWatcher.setUseFileObserver(true);
            AnrCallback anrCallback = new AnrCallback(platformConfiguration.getContext(), issueReporter);
            anrWatcher.setListener(anrCallback);
            anrWatcher.start();
        }

        // One JobQueue serves both resends from storage and newly reported issues.
        issueSender = new JobQueue(platformConfiguration);
        issueQueue.setIssueSender(issueSender);
        issueReporter.setReporter(issueSender);

        // Both listeners read the user callback from the configuration each time they fire, so
        // callbacks set after start still apply. Exceptions thrown by those callbacks are caught
        // and printed, so they do not propagate into the reporter or the sender.
        issueReporter.setIssueListener(new CrashReporter.IssueCreateListener() {

            @Override
            public void onIssueCreate() {
                Logger.debug("Initializer:" + Thread.currentThread().toString());
                if (platformConfiguration.getIssueCreateCallback() != null) {
                    try {
                        platformConfiguration.getIssueCreateCallback().run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });
        issueSender.setIssueSentListener(new JobQueue.IssueSentListener() {
            @Override
            public void onIssueSent() {
                Logger.debug("Initializer:", Thread.currentThread().toString());
                if (platformConfiguration.getIssueSentCallback() != null) {
                    try {
                        platformConfiguration.getIssueSentCallback().run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        // The UI launcher listens to appendix, job and assignment events from the reporter and the
        // sender.
        issueReporter.setAppendixHandler(uiManager);
        issueSender.setJobListener(uiManager);
        issueSender.setAssignListener(uiManager);

        // The helper reports fixes back through onLocationReceived. refreshLocation does nothing
        // unless location tracking is on.
        locationTracker = new LocationHelper(platformConfiguration, this);
        refreshLocation();
    }

    private void initRemote() {
        // This core is passed in as the loader's listener, and userDataStore supplies the user
        // data it reads.
        remoteConfigLoader = new InitManager(platformConfiguration, sessionInfo, this);
        remoteConfigLoader.setUserDataProvider(userDataStore);
        remoteConfigLoader.start();

        // Stored issues are resent only when isNetworkAvailable allows it, including the
        // Wi-Fi-only rule; otherwise nothing is resent at startup.
        if (isNetworkAvailable()) {
            issueQueue.resendAll();
        }

        if (!platformConfiguration.isMainProcess()) {
            Logger.error("running in non-main process, cautious data loading!");
        }
    }

    /**
     * Stores the event before telling the UI, so currentInvocationEvent matches what the UI was
     * sent.
     */
    private void setInvocationEvent(int invocationEvent, boolean autoStart) {
        platformConfiguration.setInvocationEvent(invocationEvent);
        uiManager.sendInvokeEvent(invocationEvent, autoStart);
    }

    @Override
    public void invoke() {
        // 99 goes only to the UI manager. The configured event is unchanged, so
        // currentInvocationEvent still returns the previous mode.
        uiManager.sendInvokeEvent(99, false);
    }

    @Override
    public void sendFeedback(String message, InputStream imageStream) {
        issueReporter.sendFeedback(message, imageStream);
    }

    @Override
    public void sendException(Throwable exception) {
        issueReporter.reportException(exception);
    }

    @Override
    public void log(String message) {
        bugtagsLog.append(message);
    }

    @Override
    public void addUserStep(String stepName) {
        if (platformConfiguration.isTrackingUserSteps()) {
            // The step is prefixed, so "checkout" is stored as "@custom: checkout"; the call is
            // dropped while step tracking is off.
            userStepLog.addBreadcrumb(new TextBreadcrumb().setDescription(String.format("@custom: %s", stepName)));
        }
    }

    @Override
    public void setUserData(String key, String value) {
        userDataStore.put(key, value);
    }

    @Override
    public void removeUserData(String key) {
        userDataStore.remove(key);
    }

    @Override
    public void removeAllUserData() {
        userDataStore.clear();
    }

    @Override
    public void setTrackingConsoleLog(boolean enabled) {
        platformConfiguration.setTrackingConsoleLog(enabled);
    }

    @Override
    public void setTrackingCrashes(boolean enabled) {
        // The handler is registered or removed first, then the configuration flag is updated to
        // match.
        if (enabled) {
            CrashHandler.register(this);
        } else {
            CrashHandler.unregister(this);
        }
        platformConfiguration.setTrackingCrashLog(enabled);
    }

    @Override
    public void setTrackingUserSteps(boolean enabled) {
        platformConfiguration.setTrackingUserSteps(enabled);
        // Turning tracking off also discards steps already recorded; turning it back on does not
        // restore them.
        if (!enabled) {
            userStepLog.clear();
        }

    }

    @Override
    public void setInvocationEventMode(int invocationEvent) {
        setInvocationEvent(invocationEvent, false);
    }

    @Override
    public int currentInvocationEvent() {
        return platformConfiguration.getInvocationEvent();
    }

    @Override
    public void setIssueCreateCallback(PlatformCallback callback) {
        platformConfiguration.setIssueCreateCallback(callback);
    }

    @Override
    public void setIssueSentCallback(PlatformCallback callback) {
        platformConfiguration.setIssueSentCallback(callback);
    }


    @Override
    public void setUploadDataOnlyViaWiFi(boolean enabled) {
        platformConfiguration.setUploadDataOnlyViaWiFi(enabled);
    }

    @Override
    public void onResume(Activity activity) {
        // The UI manager is told about the activity whether or not step tracking is on.
        if (platformConfiguration.isTrackingUserSteps()) {
            userStepLog.onActivityResumed(activity);
        }
        uiManager.onActivityResumed(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (platformConfiguration.isTrackingUserSteps()) {
            userStepLog.onActivityPaused(activity);
        }
        uiManager.onActivityPaused(activity);
    }

    @Override
    public void onResume(Fragment fragment) {
        if (platformConfiguration.isTrackingUserSteps()) {
            userStepLog.onFragmentResumed(fragment);
        }
    }

    @Override
    public void onPause(Fragment fragment) {
        if (platformConfiguration.isTrackingUserSteps()) {
            userStepLog.onFragmentPaused(fragment);
        }
    }

    @Override
    public void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        touchTracker.onDispatchTouchEvent(activity, event);
    }

    @Override
    public void onDispatchKeyEvent(Activity activity, KeyEvent event) {
        touchTracker.onDispatchKeyEvent(activity, event);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        ScreenshotCapture.onDrawFrame(gl10);
    }

    @Override
    public boolean isSignInRequired() {
        // Sign-in is required only when all three hold: the configuration is not anonymous, the
        // access token is null or empty, and network use is enabled.
        return !platformConfiguration.isAnonymous() &&
                TextUtils.isEmpty(GlobalConfig.getAccessToken()) &&
                platformConfiguration.isNetworkEnabled();
    }

    @Override
    public boolean isEnableUserSignIn() {
        return uiConfiguration.isEnableUserSignIn();
    }

    @Override
    public boolean isNetworkAvailable() {

        // Checks run in order: context, network switch, connectivity, then the Wi-Fi-only rule.
        // For example, on mobile data with Wi-Fi-only on, isWifiConnected returns false and so
        // does this method.
        if (platformConfiguration.getContext() == null) {
            Logger.error("Bugtags context should not be null!");
            return false;
        }
        if(!platformConfiguration.isNetworkEnabled()) {
            return false;
        }
        Logger.info("isOnlyViaWifi:", platformConfiguration.isUploadDataOnlyViaWiFi());
        if (NetworkUtils.isConnected(platformConfiguration.getContext())) {
            Logger.info("is connected!");
            if (!platformConfiguration.isUploadDataOnlyViaWiFi()) {
                Logger.info("not only wifi!");
                return true;
            } else {
                boolean connected = NetworkUtils.isWifiConnected(platformConfiguration.getContext());
                Logger.info("isConnectedWifi:", connected);
                return connected;
            }
        }

        return false;
    }

    @Override
    public void flushUploads() {
        // Only failed issues are resent here, unlike initRemote, which calls resendAll.
        if (isNetworkAvailable()) {
            issueQueue.resendFailed();
        }
    }

    @Override
    public void recordViewTap(View target) {
        userStepLog.onViewTapped(target);
    }

    @Override
    public void submitIssue(Issue detail) {
        issueReporter.submitIssue(detail);
    }

    @Override
    public void createReportIssue(RequestHook hook) {
        issueReporter.reportEvent(1, hook);
    }

    @Override
    public void clearAllLogs() {
        // Empties all five buffers, including user data set through setUserData and the shared
        // TransactionQueue.
        consoleLog.clear();
        bugtagsLog.clear();
        userStepLog.clear();
        userDataStore.clear();
        transactionQueue.clear();
    }

    @Override
    public void resetUserState() {
        // Only the cached user info is replaced with empty JSON; GlobalConfig is not touched here.
        UserCache.getInstance().setUserInfo(JsonWrapper.empty());
    }

    @Override
    public void refreshLocation() {
        if (platformConfiguration.isTrackingLocation()) {
            locationTracker.requestLocation();
        }
    }

    @Override
    public void fetchRemoteConfig(NetworkResponse.ResultCallback<JsonWrapper> successListener, NetworkResponse.ErrorCallback errorListener) {
        remoteConfigLoader.requestInit(successListener, errorListener);
    }

    @Override
    public void fetchDefaultRemoteConfig() {
        // The default fetch passes no success or error listener.
        fetchRemoteConfig(null,
                null);
    }

    @Override
    public void fetchMembers() {
        remoteConfigLoader.requestMembers();
    }

    @Override
    public void onLocationReceived(Location loc) {
        // Ignored before initCore creates sessionInfo and when no location is given.
        if (sessionInfo != null && loc != null) {
            sessionInfo.getLocation().setLongitude(loc.getLongitude());
            sessionInfo.getLocation().setLatitude(loc.getLatitude());
        }
    }

    @Override
    public void onMode(int mode) {
        // A remote mode is applied only while the current event is 2; in any other mode it is
        // logged away. The new value is not range-checked.
        if(platformConfiguration.getInvocationEvent() == 2) {
            Logger.error("change mode from:", platformConfiguration.getInvocationEvent(), " to:", mode);
            setInvocationEvent(mode, false);
        }
    }

    @Override
    public void onAvatar(String avatar) {
        uiManager.sendAvatarUrl(avatar);
    }

    @Override
    public void onDisabledPlugins(JsonWrapper pluginIds) {
        pluginRegistry.updateDisabledPlugins(pluginIds);
    }

    @Override
    public void onAllEnabled() {
        // Needs a current activity. If there is none, the flag stays false and a later call can
        // still register the plugin.
        if (uiManager != null && uiManager.getCurrentActivity() != null && !pluginRegistered) {
            registerPlugin(new ActivityPlugin(uiManager.getCurrentActivity()));
            pluginRegistered = true;
        }
    }

    @Override
    public void onRequest(CacheableRequest request) {
        // CacheableRequest.setHeader removes a header whose value is null, so a null value is left
        // out rather than sent empty.
        request.setHeader("uuid", GlobalConfig.getDeviceId());
        request.setHeader("access-token", GlobalConfig.getAccessToken());
        request.setHeader("sdk-version", GlobalConfig.getSdkVersion());
        request.setHeader("os-type", String.valueOf(GlobalConfig.getPlatformId()));
        request.setHeader("lang", GlobalConfig.getLocale());
        // The sign header is produced by NativeAppKeySign.encrypt from the app key that
        // GlobalConfig stored.
        request.setHeader("sign", NativeAppKeySign.encrypt(GlobalConfig.getAppKey()));
    }

    @Override
    public void onCrash(Thread thread, Throwable ex) {
        issueReporter.onCrash(thread, ex);
    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        // Outside the main process it only logs a warning; the plugin is still registered.
        if (!platformConfiguration.isMainProcess()) {
            Logger.error("running in non-main process, please be cautious!");
        }
        return pluginRegistry.registerPlugin(plugin);
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {
        pluginRegistry.unregisterPlugin(plugin);
    }

    @Override
    public BugtagsRemoteConfig getRemoteConfig() {
        return remoteConfigLoader.getRemoteConfig();
    }

    @Override
    public void sync(boolean clean) {
        // When clean is true, the cached config is purged before the fetch; in both cases the
        // loader is marked as pending a sync.
        if (clean) {
            remoteConfigLoader.purgeRemoteConfig();
        }
        remoteConfigLoader.setPendingSync(true);
        fetchDefaultRemoteConfig();
    }

    @Override
    public void collectLogs(IssueLogs callback) {
        // The console text is included only while console tracking is on; otherwise an empty
        // string is passed.
        String consoleLogData = "";
        if (platformConfiguration.isTrackingConsoleLog()) {
            consoleLogData = consoleLog.get();
        }
        callback.setLogs(consoleLogData, bugtagsLog.get(), userStepLog.get(), userDataStore.get(), transactionQueue.get());
    }

    @Override
    public void onBecameForeground() {
        Logger.debug("onBecameForeground is fresh init? ", freshInit);
        // The first foreground event only clears freshInit. Later events fetch remote config if
        // start finished and foreground init is configured.
        if (freshInit) {
            freshInit = false;
        } else if (isStarted()) {
            if (platformConfiguration != null && platformConfiguration.isForegroundInit()) {
                fetchDefaultRemoteConfig();
            }
        }
    }

    @Override
    public void onBecameBackground() {
        Logger.debug("onBecameBackground");
    }

    /**
     * Static accessor for the core's configuration; a null core throws NullPointerException.
     */
    public static PlatformConfiguration getConfiguration(BugtagsCore core) {
        return core.platformConfiguration;
    }

    /**
     * Returns the value just assigned, so the call can be used inline.
     */
    public static boolean setStarted(boolean started) {
        return BugtagsCore.started = started;
    }
}
