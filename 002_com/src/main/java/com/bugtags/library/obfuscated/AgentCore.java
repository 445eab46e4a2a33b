/*
 * Ties the SDK together. The constructor checks its arguments and builds the configuration,
 * starter, agent, facade and plugin registry. init registers the instance with CoreService, then
 * runs start on the calling thread or on a background executor. start builds modules, collectors
 * and the session in a fixed order, and then applies the invocation event. After that, the public
 * methods delegate to the collectors, the issue reporter and the sender, all of which share
 * agentConfiguration. Location, session, crash and request callbacks come back into this object.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.utils.CacheManager;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.BugtagsCallback;
import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.agent.Agent;
import com.bugtags.library.agent.network.TransactionQueue;

import io.bugtags.platform.BugtagsRemoteConfig;
import io.bugtags.platform.IPlugin;
import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.nat.NativeAppKeySign;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Root of the sdk, implementing the agent, request, session, location, log and crash interfaces.
 */
public class AgentCore implements ImageLoader.RequestListener, PlatformApi, SessionInitializer.InitCallback, LocationHelper.LocationCallback, ReportFiller, CrashListener {
    /**
     * Written only by init, after start returns or throws. It stays false while an async start is
     * still running.
     */
    private static boolean started = false;
    /**
     * Returns the value it was given.
     */
    private static boolean setStarted(boolean value) {
        started = value;
        return started;
    }

	/**
	 * Passed to GlobalConfig.init as the server in initSdkModules.
	 */
	public static ApiHost defaultServer = new ApiHost("bugtags.com", "online");
	private PlatformConfiguration agentConfiguration;
	private Handler handler;

	private AgentStarter agentStarter;
	private AgentFacade invocationManager;
	private PluginRegistry pluginManager;

	private TouchDetector touchTracker;
	private UserStepLog stepTracker;
	private SessionInitializer sessionInitializer;
    private LocationHelper geoListener;
    private JobQueue issueSender;

	private BugtagsLog logStore;
	private ConsoleLog consoleLogStore;
	private UserDataStore userDataStore;
	private TransactionQueue transactionQueue;


	private IssueInfo deviceInfo;
	private RemoteConfigStore remoteConfigStore = new RemoteConfigStore();
	private IssueStorage issueStorage;
	private Agent agent;
	private IssueManager issueReporter;

    private AgentCore(Application application, String appKey, int invoEvent,
                      BugtagsOptions startOption) {

        // Events 0, 1 and 2 are accepted. The onModeReceived check treats 2 as a special case.
        if (invoEvent < 0 || invoEvent > 2) {//事件不再合法范围
            throw new RuntimeException("event will be one of BTGInvocationEventNone, BTGInvocationEventShake, BTGInvocationEventBubble");// 弹出异常
        }
		// These checks run only when Java assertions are enabled.
		assert (application != null);
		assert (appKey != null);

        //防止在子线程调用Bugtags导致空指针
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Bugtags should be initialized in Main Thread, use StartOption.startAsync if you want asyn startup.");
        }
		// Bound to the looper of the thread that constructs this object. The start callback, and
		// the ImageLoader executor that gets this handler, both post to that thread even when
		// start runs in the background.
		handler = new Handler(Looper.myLooper());

		this.agentConfiguration = new PlatformConfiguration(application, appKey, invoEvent, startOption);
		this.agentConfiguration.setInitialized(true);
		this.agentConfiguration.setLogLevel(startOption.getLogLevel());

		Logger.d(this.agentConfiguration.getLogLevel());

		agentStarter = new AgentStarter();
		// The starter, the agent and the plugin registry are started here, before start.
		// initCollectors hands the plugin registry out as the log dispatcher.
		agentStarter.onStart(agentConfiguration);

		agent = new Agent();
		agent.onStart(agentConfiguration);

		invocationManager = new AgentFacade();

		pluginManager = new PluginRegistry();
		pluginManager.onStart(agentConfiguration);

	}

	public static void init(final Application application, final String appKey, int invoEvent,
							final BugtagsOptions startOption) throws IOException {
        // A bad event, or a thread with no looper, throws here, before CoreService is given the
        // instance.
        final AgentCore agentCore = new AgentCore(application, appKey, invoEvent, startOption);
		CoreService.setAgent(agentCore);

		// In async mode an IOException is printed and started stays false. In sync mode it
		// propagates out of init and started is never set.
		if (startOption.isStartAsync()) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						agentCore.start();
                        setStarted(true);
					} catch (IOException e) {
						e.printStackTrace();
                        setStarted(false);
					}
				}
			});
		} else {
			agentCore.start();
            setStarted(true);
		}
	}

	@Override
	public boolean isStarted() {
	    return started;
    }
	/**
	 * The order is required. initSdkModules sets up deviceInfo, GlobalConfig, CacheManager and
	 * the screen size, which initCollectors uses. initSession needs the issueStorage and deviceInfo
	 * that come before it.
	 */
	public void start() throws IOException {
		//SDK模块初始
		initSdkModules();
		//采集器初始化
		initCollectors();
		initSession();
        // true marks this as the first application of the event. Later changes pass false.
        applyInvocationEvent(agentConfiguration.getInvocationEvent(), true);
		Logger.e(String.format("BUGTAGS: Bugtags v%s started successfully", "1.3.3"));
        //触发启动成功的回调
        if (agentConfiguration.getConfig().getStartCallback() != null) {
            // Posted rather than called, so the callback runs on the constructing thread after
            // start has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    agentConfiguration.getConfig().getStartCallback().run();
                }
            });
        }
	}

	private void initSdkModules() {
		// Reused by IssueManager, by SessionInitializer and by onLocationReceived, which is why
		// this has to come first.
		deviceInfo =
				new IssueInfo(agentConfiguration.getContext(), agentConfiguration.getInvocationEvent(), agentConfiguration.getConfig());

		GlobalConfig.init(agentConfiguration.getContext(), agentConfiguration.getAppKey(), deviceInfo.getContext().getPackageName(),
				defaultServer, "1.3.3");
		CacheManager.init(agentConfiguration.getContext());
		remoteConfigStore.onStart(agentConfiguration);

        // Must run before WindowHook's adjustWindowSize, which returns these stored screen
        // dimensions.
        ScreenUtils.calculate(agentConfiguration.getContext());
	}

	private void initCollectors() throws IOException {
		stepTracker = new UserStepLog();
		// The step, user-data, log and transaction collectors all dispatch into the plugin
		// registry. The console log does not.
		stepTracker.setLogDispatcher(pluginManager);

		touchTracker = new TouchDetector();
		touchTracker.setTouchListener(stepTracker);

		userDataStore = new UserDataStore();
		userDataStore.setLogDispatcher(pluginManager);


		logStore = new BugtagsLog();
		logStore.setLogDispatcher(pluginManager);
		consoleLogStore = new ConsoleLog(500, 100000);

		// The queue is a process-wide singleton, so this replaces any dispatcher set earlier.
		transactionQueue = TransactionQueue.getInstance();
		transactionQueue.setLogDispatcher(pluginManager);

        // Every window size is replaced with the screen size stored by ScreenUtils. Views tagged
        // with the SDK's floating-button tag are ignored.
        WindowHook.setCallback(new WindowHook.Callback() {
            @Override
            public Point adjustWindowSize(Point point) {
                return new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            }

            @Override
            public boolean shouldIgnore(View v) {
                return v != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(v.getTag());
            }
        });

        invocationManager.onStart(agentConfiguration);

		//图片加载器初始
		ImageLoader.init(agentConfiguration.getContext(), handler);

		// Every request queued through ImageLoader.enqueueRequest passes through onRequest, which
		// adds the headers.
		ImageLoader.setRequestListener(this);

		//请求队列初始
		issueStorage = new IssueStorage(CacheManager.getIssueDir());
		// Both the storage and the reporter keep issues in the folder that initSdkModules set up.
		issueReporter = new IssueManager(agentConfiguration, deviceInfo, CacheManager.getIssueDir());
        // The reporter pulls its log bundle from collectLogs.
        issueReporter.setExtraLogsProvider(this);

		// Registered here only when the configuration tracks crash logs. setTrackingCrashes can
		// change this later.
		if (agentConfiguration.isTrackingCrashLog()) {
			CrashHandler.register(this);
		}

        // The storage and the reporter share this one JobQueue.
        issueSender = new JobQueue(agentConfiguration);

		issueStorage.setIssueSender(issueSender);
		issueReporter.setIssueSender(issueSender);

        // 设置任务回调
        issueReporter.setIssueCreateListener(new IssueManager.IssueCreateListener() {
            @Override
            public void onIssueCreate() {
                Logger.d("Initializer:" + Thread.currentThread().toString());
                // The callback is read at call time, so a later setIssueCreateCallback takes
                // effect. Exceptions are caught so a failing user callback cannot interrupt
                // sending.
                if (agentConfiguration.getIssueCreateCallback() != null) {
                    try {
                        agentConfiguration.getIssueCreateCallback().run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Mirrors the create listener. The sent callback is read at call time, and its exceptions
        // are caught.
        issueSender.setIssueSentListener(new JobQueue.IssueSentListener() {
            @Override
            public void onIssueSent() {
                Logger.d("Initializer:", Thread.currentThread().toString());
                if (agentConfiguration.getIssueSentCallback() != null) {
                    try {
                        agentConfiguration.getIssueSentCallback().run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

		// The facade acts as appendix handler, job listener and assign listener.
		issueReporter.setAppendixHandler(invocationManager);
		issueSender.setJobListener(invocationManager);
		issueSender.setAssignListener(invocationManager);

		// Must be created before refreshLocation, which uses geoListener.
		geoListener = new LocationHelper(agentConfiguration, this);
		refreshLocation();
    }

	private void initSession() {
		// This object is passed as the session's callback, so the mode, avatar and settings
		// results come back into the methods below.
		sessionInitializer = new SessionInitializer(agentConfiguration, deviceInfo, this);
		sessionInitializer.start();
		// Stored reports are resent at startup only when the upload conditions in isNetworkAvailable hold.
		if (isNetworkAvailable()) {
            // At startup every stored report is resent. flushUploads resends only the failed ones.
            issueStorage.resendAll();
		}
	}

	private void applyInvocationEvent(int event, boolean init) {
		// Stored before invoking, because onModeReceived and currentInvocationEvent read the
		// stored value.
		agentConfiguration.setInvocationEvent(event);

		// 更新
		this.invocationManager.invokeEvent(event, init);
	}

    @Override
    public void invoke() {
        // 99 falls outside the 0–2 range checked at construction; it goes to the UI alone and is
        // not stored as the invocation event.
        this.invocationManager.invokeEvent(99, false);
    }

    @Override
	public void sendFeedback(String comment, InputStream image) {
		// The reporter sends the text alone.
		issueReporter.sendFeedback(comment);
	}

	@Override
	public void sendException(Throwable throwable) {
		issueReporter.reportException(throwable);
	}

	//***
	// console log
	@Override
	public void log(String msg) {
		logStore.append(msg);
	}

	@Override
	public void addUserStep(String stepName) {
		if (agentConfiguration.isTrackingUserSteps()) {
			// The timestamp is in milliseconds since the epoch. A stepName of "checkout" becomes
			// the target "@custom: checkout".
			stepTracker.addEvent(new ActionEvent().setTimestamp(System.currentTimeMillis()).setAction("bugtags")
					.setTarget(String.format("@custom: %s", stepName)));
		}
	}

	//***
	// user data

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


	//***
	// 配置
	@Override
	public void setTrackingConsoleLog(boolean shouldTrack) {
		// Only the flag changes. collectLogs reads it each time and sends an empty console log
		// while it is false.
		agentConfiguration.setTrackingConsoleLog(shouldTrack);
	}

	@Override
	public void setTrackingCrashes(boolean shouldTrack) {
		// Registers or unregisters the handler first, then records the flag.
		if (shouldTrack) {
			CrashHandler.register(this);
		} else {
			CrashHandler.unregister(this);
		}
		agentConfiguration.setTrackingCrashLog(shouldTrack);
	}

	@Override
	public void setTrackingUserSteps(boolean shouldTrack) {
		agentConfiguration.setTrackingUserSteps(shouldTrack);

		// Turning tracking off throws away the recorded steps. Turning it back on starts from
		// empty.
		if (!shouldTrack) {
			stepTracker.clear();
		}
	}

    @Override
    public void setInvocationEventMode(int event) {
        applyInvocationEvent(event, false);
    }

    @Override
    public int currentInvocationEvent() {
        return agentConfiguration.getInvocationEvent();
    }

	@Override
	public void setIssueCreateCallback(PlatformCallback callback) {
		agentConfiguration.setIssueCreateCallback(callback);
	}

	@Override
	public void setIssueSentCallback(PlatformCallback callback) {
		agentConfiguration.setIssueSentCallback(callback);
	}

	@Override
	public void setUploadDataOnlyViaWiFi(boolean shouldTrack) {
		agentConfiguration.setUploadDataOnlyViaWiFi(shouldTrack);
	}

	//***
	// activity lifecycle

	@Override
	public void onResume(Activity activity) {
		// Lifecycle calls are ignored while step tracking is off.
		if (!agentConfiguration.isTrackingUserSteps()) {
			return;
		}

		stepTracker.onActivityResumed(activity);
	}

	@Override
	public void onPause(Activity activity) {
		if (!agentConfiguration.isTrackingUserSteps()) {
			return;
		}

		stepTracker.onActivityPaused(activity);
	}

	//***
	// fragment lifecycle

	@Override
	public void onResume(Fragment fragment) {
		if (!agentConfiguration.isTrackingUserSteps()) {
			return;
		}

		stepTracker.onFragmentResumed(fragment);
	}

	@Override
	public void onPause(Fragment fragment) {
		if (!agentConfiguration.isTrackingUserSteps()) {
			return;
		}

		stepTracker.onFragmentPaused(fragment);
	}


	//***
	// View Touch Tracking

	@Override
	public void onDispatchTouchEvent(Activity activity, MotionEvent e) {
		// Touch and key events are forwarded whether or not step tracking is on.
		touchTracker.onDispatchTouchEvent(activity, e);
	}

	@Override
	public void onDispatchKeyEvent(Activity activity, KeyEvent event) {
		touchTracker.onDispatchKeyEvent(activity, event);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		ScreenshotCapture.onDrawFrame(gl);
	}

	@Override
	public boolean isSignInRequired() {
		// Sign-in is required only for a non-anonymous configuration with network enabled and no
		// access token. A null or empty token both count as missing.
		return !agentConfiguration.isAnonymous()
				&& TextUtils.isEmpty(GlobalConfig.getAccessToken())
				&& agentConfiguration.isNetworkEnabled();
	}

	@Override
	public boolean isEnableUserSignIn() {
		// Assumes the stored config object is a BugtagsOptions.
		return ((BugtagsOptions) agentConfiguration.getConfig()).isEnableUserSignIn();
	}

	@Override
	public boolean isNetworkAvailable() {
		// Checks in order: context, network enabled, connected. With the Wi-Fi-only setting off,
		// any connection is enough. With it on, the result is whether Wi-Fi is connected.
		if (agentConfiguration.getContext() == null) {
			Logger.e("Bugtags context should not be null!");
			return false;
		}

		if (!agentConfiguration.isNetworkEnabled()) {
			return false;
		}

		Logger.info("isOnlyViaWifi:",agentConfiguration.isUploadDataOnlyViaWiFi());

		if (!NetworkUtils.isConnected(agentConfiguration.getContext())) {
		    return false;
        }

		Logger.info("is connected!");

		if (!agentConfiguration.isUploadDataOnlyViaWiFi()) {
		    Logger.info("not only wifi!");
			return true;
		}

		boolean isConnectedWifi = NetworkUtils.isWifiConnected(agentConfiguration.getContext());
		Logger.info("isConnectedWifi:",isConnectedWifi);
        return isConnectedWifi;
	}

	@Override
	public void flushUploads() {
		// Only previously failed uploads are retried, and only when isNetworkAvailable allows it.
		if (isNetworkAvailable()) {
            issueStorage.resendFailed();
		}
	}

	@Override
	public void recordViewTap(View v) {
		stepTracker.onViewTapped(v);
	}

    @Override
    public void submitIssue(Issue issue) {
        issueReporter.submitIssue(issue);
    }

    @Override
    public void createReportIssue(RequestHook exceptionHandler) {
        issueReporter.createIssueAsync(1, exceptionHandler);
    }

    /**
     * Clears every collector that collectLogs reads.
     */
    @Override
	public void clearAllLogs() {
		// The transaction queue is a singleton, so this clears the shared list.
		consoleLogStore.clear();
		logStore.clear();
		stepTracker.clear();
		userDataStore.clear();
		transactionQueue.clear();
	}

	@Override
	public void resetUserState() {
		// Replaces the cached user info with an empty wrapper rather than removing it.
		UserCache.getInstance().setUserInfo(JsonWrapper.empty());
	}

    //***
    // location

    @Override
    public void refreshLocation() {
        // geoListener is created in initCollectors, so this must not run before that step.
        if (agentConfiguration.isTrackingLocation()) {
            geoListener.requestLocation();
        }
    }

    @Override
    public void fetchRemoteConfig(NetworkResponse.ResultCallback<JsonWrapper> responseListener,
	                             NetworkResponse.ErrorCallback errorListener) {
        sessionInitializer.init(responseListener, errorListener);
    }

	@Override
	public void fetchDefaultRemoteConfig() {
		// Null listeners mean the caller is not told the result.
		fetchRemoteConfig(null, null);
	}

    @Override
    public void fetchMembers() {
        sessionInitializer.fetchMembers();
    }

	@Override
	public void onLocationReceived(Location loc) {
        // Both checks are needed: a null location is skipped, and deviceInfo is null until
        // initSdkModules runs.
        if (deviceInfo != null && loc != null) {
            deviceInfo.getLocation().setLongitude(loc.getLongitude());
            deviceInfo.getLocation().setLatitude(loc.getLatitude());
        }
	}

    @Override
    public void onModeReceived(int mode) {
        // 需要MODE模式时再开启
        if (agentConfiguration.getInvocationEvent() == 2) {
            Logger.e("change mode from:", agentConfiguration.getInvocationEvent(), " to:", mode);
            applyInvocationEvent(mode, false);
        }
    }

    @Override
	public void onAvatarReceived(String url) {
		invocationManager.openUrl(url);
	}

	@Override
	public void onSettingsReceived(JsonWrapper settings) {
		// The received settings decide which registered plugins are disabled.
		pluginManager.updateDisabledPlugins(settings);
	}

    //ImageLoader.RequestListener
    @Override
    public void onRequest(CacheableRequest req) {
        // These headers are read from GlobalConfig each time a request is made. They use the
        // device id, the token, the SDK version, the platform id and the locale.
        req.setHeader("uuid", GlobalConfig.getDeviceId());
        req.setHeader("access-token", GlobalConfig.getAccessToken());
        req.setHeader("sdk-version", GlobalConfig.getSdkVersion());
        req.setHeader("os-type", String.valueOf(GlobalConfig.getPlatformId()));
        req.setHeader("lang", GlobalConfig.getLocale());
        // The sign header carries the app key passed through NativeAppKeySign.encrypt.
        req.setHeader("sign", NativeAppKeySign.encrypt(GlobalConfig.getAppKey()));
    }

    @Override
    public void onCrash(Thread thread, Throwable ex) {
        issueReporter.onCrash(thread, ex);
    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        return pluginManager.registerPlugin(plugin);
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {
        pluginManager.unregisterPlugin(plugin);
    }

    /**
     * Reads the remote values that BugtagsCore's init stored; this agent's own init does not
     * fetch them.
     */
    @Override
    public BugtagsRemoteConfig getRemoteConfig() {
        // Each call wraps the shared store in a new BugtagsRemoteConfig.
        return new BugtagsRemoteConfig(remoteConfigStore);
    }

    @Override
    public void sync(boolean clean) {
        // A clean sync purges the stored remote values before the default fetch.
        if (clean) {
            remoteConfigStore.purge();
        }
        fetchDefaultRemoteConfig();
    }

    @Override
    public void collectLogs(IssueLogs logs) {
        // The console log is sent as an empty string while console tracking is off. The other four
        // collectors are always read.
        String cl = "";
        if (agentConfiguration.isTrackingConsoleLog()) {
            cl = consoleLogStore.get();
        }
        logs.setLogs(cl, logStore.get(), stepTracker.get(), userDataStore.get(), transactionQueue.get());
    }
}
