package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.BugtagsOptions;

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

/**
 * Hub that builds the trackers, uploaders and crash handling, and implements each component's
 * listener interface so that one instance receives all their callbacks.
 */
public class BugtagsCore
    implements PlatformApi, InitManager.InitListener, LocationFinder.LocationCallback,
            ReportFiller, CrashListener, GlHooks.LifecycleCallback,
            HttpCacheManager.RequestListener {

    /**
     * Shared by every instance. Each constructor call with the name still "online" swaps in a
     * subdomain hashed from that call's app key.
     */
    public static ApiUrl serverConfig = new ApiUrl("bugtags.cn", "online");
    private PlatformConfiguration platformConfiguration;
    private BugtagsOptions options;
    private Handler handler;
    /**
     * Cleared by the first foreground event, so that event never triggers a refresh.
     */
    private boolean freshInit = true;
    /**
     * Static, so it reflects whichever start ran last. It turns true only after start has
     * returned.
     */
    private static boolean started = false;


    private StartupHook moduleLoader;
    private AgentConfiguration agentConfiguration;
    private Agent agent;
    private PluginRegistry pluginRegistry;
    private EnvInfo sessionContext;

    private InitManager syncManager;
    private EventSender eventSender;
    private CrashReporter issueSender;

    private ActivityTracker activityTracker;
    private ActivityTracker2 userStepLog;
    private TextLogger bugtagsLog;
    private KeyValueLog userDataStore;
    private TouchTracker touchTracker;
    private ConsoleLog consoleLog;
    private LocationFinder locationTracker;
    private TransactionQueue transactionQueue;
    private IssueTracker issueTracker;
    private AnrDetector2 anrMonitor;


    /**
     * Options must be non-null, because getLogLevel is called on them. The asserts only run when
     * assertions are enabled; the mode range check always runs.
     */
    private BugtagsCore(Application app, String appKey, int mode, BugtagsOptions options) {
        if (!(mode >= 0 && mode <= 2)) {
            throw new RuntimeException("event will be one of BTGInvocationEventNone, BTGInvocationEventShake, BTGInvocationEventBubble");
        }
        assert app != null;
        assert appKey != null;
        // The handler binds to this thread's Looper. Start callbacks are posted there even when
        // start itself runs on a background thread.
        if (Looper.myLooper() == null)
            throw new IllegalStateException("Bugtags should be initialized in Main Thread, use StartOption.startAsync if you want asyn startup.");
        this.handler = new Handler(Looper.myLooper());
        this.options = options;
        // Other environment names keep the host they were configured with.
        if (serverConfig.getName().equals("online")) {
            String subdomain = HashUtils.hash(appKey);
            serverConfig.reset(String.format("%s.bugtags.cn", subdomain), "online");
        }
        this.platformConfiguration = new PlatformConfiguration(app, appKey, mode, options);
        this.platformConfiguration.setNetworkEnabled(true);
        this.platformConfiguration.setLogLevel(options.getLogLevel());
        Logger.setLogLevel(this.platformConfiguration.getLogLevel());
        this.moduleLoader = new StartupHook();
        this.moduleLoader.onStart(this.platformConfiguration);
        this.agentConfiguration = BugtagsOptions.formAgentConfiguration(options);
        this.agent = new Agent(this.agentConfiguration);
        this.agent.onStart(this.platformConfiguration);
        this.pluginRegistry = new PluginRegistry();
        this.pluginRegistry.onStart(this.platformConfiguration);
    }

    /**
     * Construction always runs on the calling thread, so that thread needs a Looper even with
     * async start. In sync mode an IOException reaches the caller. In async mode it is printed and
     * the started flag is set to false.
     */
    public static void init(final Application app, final String appKey, final int mode, final BugtagsOptions options) throws IOException {

        final BugtagsCore core = new BugtagsCore(app, appKey, mode, options);
        // Registered before start, so the core is reachable even while start is still running or
        // after it fails.
        CoreService.setAgent(core);
        if (options.isStartAsync()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        core.start();
                        setStarted(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setStarted(false);
                    }
                }
            };
            BackgroundExecutor.execute(task);
        } else {
            core.start();
            setStarted(true);
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Order matters. initModules creates sessionContext and Environment, which CrashReporter and
     * EventSender need in initTrackers. startServices then uses sessionContext, userDataStore and
     * eventSender.
     */
    public void start() throws IOException {
        this.initModules();
        this.initTrackers();
        this.startServices();
        this.changeMode(this.platformConfiguration.getProductId(), true);
        Logger.log(String.format("BUGTAGS: Bugtags v%s started successfully", "3.1.1"));
        if (this.platformConfiguration.getOptions().getStartCallback() != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    platformConfiguration.getOptions().getStartCallback().run();
                }
            });
    }

    private void initModules() {
        this.platformConfiguration.checkMainProcess();
        this.sessionContext = new EnvInfo(this.platformConfiguration.getApplication(), this.platformConfiguration.getProductId(), this.platformConfiguration.getOptions());
        ServerConfig.setEnvironment(serverConfig, this.platformConfiguration.getApplication());
        AccessTokenStore.init(this.platformConfiguration.getApplication(), this.platformConfiguration.getAppKey(), this.sessionContext.getApp().getPackageName(), "3.1.1".replace("-SNAPSHOT", ""));
        Environment.init(this.platformConfiguration.getApplication());
        DisplayInfo.init(this.platformConfiguration.getApplication());
    }

    private void initTrackers() throws IOException {
        // ActivityLifecycleCallbacks only exist from API 14, so lifecycle hooks are skipped on
        // older versions.
        if (Build.VERSION.SDK_INT >= 14) {
            GlHooks.init(this.platformConfiguration.getApplication());
            GlHooks.getInstance().addCallback(this);
        }
        // Capacity entries in the extra options must be Integers, or the cast throws
        // ClassCastException.
        this.userStepLog = new ActivityTracker2((Integer) options.getExtraOptions().get("BTGUserStepLogCapacityKey"));
        this.userStepLog.setLogDispatcher(this.pluginRegistry);
        this.touchTracker = new TouchTracker();
        this.touchTracker.setUserStepLog(userStepLog);
        this.userDataStore = new KeyValueLog();
        this.userDataStore.setLogDispatcher(this.pluginRegistry);
        this.bugtagsLog = new TextLogger((Integer) options.getExtraOptions().get("BTGBugtagsLogCapacityKey"));
        this.bugtagsLog.setLogDispatcher(this.pluginRegistry);
        this.consoleLog = new ConsoleLog((Integer) options.getExtraOptions().get("BTGConsoleLogCapacityKey"), (Integer) options.getExtraOptions().get("BTGConsoleLogLengthCapacityKey"));
        this.transactionQueue = TransactionQueue.getInstance();
        this.transactionQueue.setLogDispatcher(this.pluginRegistry);

        WindowAdjuster.setCallback(new WindowAdjuster.WindowAdjusterCallback() {
            @Override
            public Point adjustWindowSize(Point windowSize) {
                // The given size is ignored; the full screen size in pixels is always returned.
                return new Point(DisplayInfo.getScreenWidthPx(), DisplayInfo.getScreenHeightPx());
            }

            @Override
            public boolean shouldIgnore(View view) {
                // Views carrying the floating-button tag are excluded.
                return view != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(view.getTag());
            }
        });

        HttpCacheManager.init(this.platformConfiguration.getApplication(), this.handler);
        HttpCacheManager.setRequestListener(this);

        this.eventSender = new EventSender(Environment.getInstance());
        this.issueSender = new CrashReporter(this.platformConfiguration, this.sessionContext, Environment.getInstance());
        this.issueSender.setReportFiller(this);

        this.activityTracker = new ActivityTracker();
        this.activityTracker.setConfiguration(this.platformConfiguration);
        this.issueSender.setActivityTracker(this.activityTracker);

        // Only decides registration at start; setTrackingCrashes can change it later.
        if (this.platformConfiguration.isTrackingCrashLog())
            CrashHandler.register(this);

        // The ANR monitor is created only here. If tracking is off at start, anrMonitor stays null
        // for this instance.
        if (this.platformConfiguration.isTrackingAnr()) {
            this.anrMonitor = new AnrDetector2();
            this.anrMonitor.setUseFileObserver(true);
            AnrDetector anrDetector = new AnrDetector(this.platformConfiguration.getApplication(), this.issueSender);
            this.anrMonitor.setListener(anrDetector);
            this.anrMonitor.start();
        }

        this.issueTracker = new IssueTracker(this.platformConfiguration);
        this.eventSender.setIssueTracker(this.issueTracker);
        this.issueSender.setIssueTracker(this.issueTracker);
        this.issueSender.setIssueCreateListener(new CrashReporter.IssueCreateListener() {
            @Override
            public void onIssueCreate() {
                Logger.info("Initializer:" + Thread.currentThread().toString());
                if (platformConfiguration.getStartCallback() != null) {
                    // A throwing user callback is printed and swallowed, so it cannot break issue
                    // creation.
                    try {
                        platformConfiguration.getStartCallback().run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        this.issueTracker.setCallback(new IssueTracker.IssueTrackerCallback() {
            @Override
            public void onIssueSent() {
                Logger.info("Initializer:", Thread.currentThread().toString());
                if (platformConfiguration.getPlatformCallback() != null) {
                    // Same guard for the callback run after an issue is sent.
                    try {
                        platformConfiguration.getPlatformCallback().run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Must exist before startLocationTracking, which dereferences it.
        this.locationTracker = new LocationFinder(this.platformConfiguration, this);
        this.startLocationTracking();
    }

    /**
     * syncManager stays null until this runs. The lifecycle callbacks null-check it, but
     * requestData, getRemoteConfig and sync must only run after start.
     */
    private void startServices() {

        this.syncManager = new InitManager(this.platformConfiguration, this.sessionContext, this);
        this.syncManager.setUserData(this.userDataStore);
        this.syncManager.setHandler(this.handler);
        this.syncManager.start();
        // Pending events are sent at startup only when isUploadAllowed passes.
        if (this.isUploadAllowed()) {
            this.eventSender.uploadPending();
        }
        if (!this.platformConfiguration.isMainProcess())
            Logger.log("running in non-main process, cautious data loading!");

    }

    private void changeMode(final int mode, boolean init) {
        this.platformConfiguration.setInvocationEvent(mode);
    }

    @Override
    public void invoke() {
        // 99 lies outside the 0..2 range the constructor accepts. changeMode itself does no range
        // check.
        this.changeMode(99, false);
    }

    @Override
    public void sendFeedback(String text, InputStream screenshotStream) {
        issueSender.sendFeedback(text, screenshotStream);
    }

    @Override
    public void sendException(Throwable e) {
        issueSender.reportException(e);
    }

    @Override
    public void log(String log) {
        bugtagsLog.append(log);
    }

    @Override
    public void addUserStep(String description) {
        if (platformConfiguration.isTrackingUserSteps())
            userStepLog.addBreadcrumb(new TextBreadcrumb().setDescription(String.format("@custom: %s", description)));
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
    public void setTrackingConsoleLog(boolean trackingConsole) {
        this.platformConfiguration.setTrackingConsoleLog(trackingConsole);
    }

    @Override
    public void setTrackingCrashes(boolean trackingCrashes) {
        if (trackingCrashes)
            CrashHandler.register(this);
        else
            CrashHandler.unregister(this);
        this.platformConfiguration.setTrackingCrashLog(trackingCrashes);
    }

    @Override
    public void setTrackingUserSteps(boolean trackingUserSteps) {
        this.platformConfiguration.setTrackingUserSteps(trackingUserSteps);
        // Turning tracking off discards the steps already collected, so re-enabling starts from an
        // empty log.
        if (!trackingUserSteps)
            this.userStepLog.clear();
    }

    @Override
    public void setInvocationEvent(int event) {
        this.changeMode(event, false);
    }

    @Override
    public int currentInvocationEvent() {
        return this.platformConfiguration.getProductId();
    }

    @Override
    public void registerCallback(PlatformCallback callback) {
        this.platformConfiguration.setStartCallback(callback);
    }

    @Override
    public void unregisterCallback(PlatformCallback callback) {
        this.platformConfiguration.setPlatformCallback(callback);
    }

    @Override
    public void setUploadDataOnlyViaWiFi(boolean upOnlyOnWiFi) {
        this.platformConfiguration.setUploadDataOnlyViaWiFi(upOnlyOnWiFi);
    }

    @Override
    public void onResume(Activity activity) {
        if (this.platformConfiguration.isTrackingUserSteps())
            this.userStepLog.onActivityResumed(activity);
        this.activityTracker.onActivityResumed(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (this.platformConfiguration.isTrackingUserSteps())
            this.userStepLog.onActivityPaused(activity);
        this.activityTracker.onActivityPaused(activity);
    }

    @Override
    public void onResume(Fragment fragment) {
        if (this.platformConfiguration.isTrackingUserSteps())
            this.userStepLog.onFragmentResumed(fragment);
    }

    @Override
    public void onPause(Fragment fragment) {
        if (this.platformConfiguration.isTrackingUserSteps())
            this.userStepLog.onFragmentPaused(fragment);
    }

    @Override
    public void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        this.touchTracker.onDispatchTouchEvent(activity, event);
    }

    @Override
    public void onDispatchKeyEvent(Activity activity, KeyEvent event) {
        this.touchTracker.onDispatchKeyEvent(activity, event);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        ActivityHelper.onDrawFrame(gl10);
    }

    @Override
    public boolean isUploadAllowed() {
        // Checks run in order: application present, network enabled, connected, then Wi-Fi only if
        // Wi-Fi-only upload is set. Any failure returns false.
        if (this.platformConfiguration.getApplication() == null) {
            Logger.log("Bugtags context should not be null!");
            return false;
        }

        if (!this.platformConfiguration.isNetworkEnabled()) {
            return false;
        }
        Logger.debug("isOnlyViaWifi:", this.platformConfiguration.isUploadDataOnlyViaWiFi());

        if (!NetworkUtils.isConnected(this.platformConfiguration.getApplication())) {
            return false;
        }
        Logger.debug("is connected!");

        if (!this.platformConfiguration.isUploadDataOnlyViaWiFi()) {
            Logger.debug("not only wifi!");
            return true;
        }

        boolean isConnectedWifi = NetworkUtils.isWifiConnected(this.platformConfiguration.getApplication());
        Logger.debug("isConnectedWifi:", isConnectedWifi);
        return isConnectedWifi;
    }

    @Override
    public void flushUploads() {
        if (this.isUploadAllowed()) {
            this.eventSender.flush();
        }
    }

    public void startLocationTracking() {
        if (this.platformConfiguration.isTrackingLocation()) {
            this.locationTracker.requestLocation();
        }
    }

    public void requestData(NetworkResponse.ResultCallback<JsonWrapper> requestListener, NetworkResponse.ErrorCallback errorListener) {
        this.syncManager.fetchConfig(requestListener, errorListener);

    }

    public void refreshData() {
        // Refresh with no listeners: null is passed for both callbacks.
        this.requestData((NetworkResponse.ResultCallback<JsonWrapper>) null, (NetworkResponse.ErrorCallback) null);
    }

    @Override
    public void onLocation(Location location) {
        // Fixes arriving before initModules has created sessionContext are dropped.
        if (this.sessionContext != null && location != null) {
            this.sessionContext.getDevice().setLongitude(location.getLongitude());
            this.sessionContext.getDevice().setLatitude(location.getLatitude());
        }
    }

    @Override
    public void onModeChanged(int mode) {
        // Server-driven mode changes apply only while the current value is 2.
        if (platformConfiguration.getProductId() == 2) {
            Logger.log("change mode from:", this.platformConfiguration.getProductId(), " to:", mode);
            this.changeMode(mode, false);
        }
    }

    @Override
    public void onAvatarChanged(String name) {

    }

    @Override
    public void onPrepareRequest(CacheableRequest req) {
        // Added to every cached request. The sign is recomputed from the app key each time.
        req.setHeader("uuid", AccessTokenStore.getUuid());
        req.setHeader("access-token", AccessTokenStore.getAccessToken());
        req.setHeader("sdk-version", AccessTokenStore.getSdkVersion());
        req.setHeader("os-type", String.valueOf(AccessTokenStore.getPlatformType()));
        req.setHeader("lang", AccessTokenStore.getLocale());
        req.setHeader("sign", NativeAppKeySign.encrypt(AccessTokenStore.getAppKey()));
    }

    @Override
    public void onCrash(Thread paramThread, Throwable paramThrowable) {
        this.issueSender.handleCrash(paramThread, paramThrowable);
    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        if (!this.platformConfiguration.isMainProcess())
            Logger.log("running in non-main process, please be cautious!");
        return this.pluginRegistry.registerPlugin(plugin);
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {
        this.pluginRegistry.unregisterPlugin(plugin);
    }

    @Override
    public BugtagsRemoteConfig getRemoteConfig() {
        return this.syncManager.getRemoteConfig();
    }

    @Override
    public void sync(boolean purge) {
        if (purge)
            this.syncManager.purgeRemoteConfig();
        this.syncManager.setNewSession(true);
        this.refreshData();
    }

    @Override
    public void fill(IssueLog log) {
        String logConsole = "";
        // Console output is an empty string while console tracking is off; the other logs are
        // always collected.
        if (this.platformConfiguration.isTrackingConsoleLog())
            logConsole = consoleLog.get();
        String logBugtags = bugtagsLog.get();
        String traceUserStep = userStepLog.get();
        String userData = userDataStore.get();
        String traceNet = transactionQueue.get();
        log.setLogs(logConsole, logBugtags, traceUserStep, userData, traceNet);
    }

    @Override
    public void onBecameForeground() {
        Logger.info("onBecameForeground is fresh init? ", freshInit);
        // Later foreground events refresh only once started, and only if foreground init is
        // enabled. syncManager is notified on every foreground event once it exists.
        if (freshInit)
            freshInit = false;
        else if (this.isStarted() && this.platformConfiguration != null && this.platformConfiguration.isForegroundInit()) {
            this.refreshData();
        }
        if (this.syncManager != null)
            this.syncManager.onBecameForeground();
    }

    @Override
    public void onBecameBackground() {
        Logger.info("onBecameBackground");
        if (this.syncManager != null)
            this.syncManager.onBecameBackground();
    }

    @Override
    public void onTerminate() {
        if (this.syncManager != null) {
            this.syncManager.clear();
        }
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setStarted(boolean s) {
        started = s;
        return started;
    }

    public static PlatformConfiguration getPlatformConfiguration(BugtagsCore core) {
        return core.platformConfiguration;
    }
}
