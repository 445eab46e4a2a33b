package com.bugtags.library;

import android.util.Log;

import com.bugtags.library.obfuscated.BugtagsConfig;
import com.bugtags.library.obfuscated.FeatureConfig;
import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.obfuscated.JsonWrapper;

import io.bugtags.agent.AgentConfiguration;
import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

import java.io.IOException;
import java.util.HashMap;

/**
 * Bugtags SDK 配置选项类
 */
public class BugtagsOptions extends BugtagsConfig {
    protected String mTrackingNetworkURLFilter;
    protected boolean mEnableUserSignIn;
    private int mLogLevel;
    private boolean mEnableCapturePlus;

    private HashMap<String, Integer> extraOptions;

    /**
     * the default constructor.
     * @param builder builder which is used to construct the BugtagsOptions object.
     */
    public BugtagsOptions(Builder builder) {
        super(builder);
        this.mTrackingNetworkURLFilter = builder.mTrackingNetworkURLFilter;
        this.mEnableUserSignIn = builder.mEnableUserSignIn;
        this.mLogLevel = builder.mLogLevel;
        this.mEnableCapturePlus = builder.mEnableCapturePlus;
        // The map is shared with the builder rather than copied, so calling extraOptions(String,
        // int) on the same builder after build() also changes the options already built.
        this.extraOptions = builder.extraOptions;
    }

    /**
     * get the log level
     *
     * @return the log level set by {@link Builder#logLevel(int)}
     */
    public int getLogLevel() {
        return mLogLevel;
    }

    /**
     * check if user sign in feature is enabled.
     * @return true to enable user sign in feature, otherwise false.
     */
    public boolean isEnableUserSignIn() {
        return this.mEnableUserSignIn;
    }

    /**
     * get the regular expression string for network tracking
     * @return String which represent a regular expression string.
     */
    public String getTrackingNetworkURLFilter() {
        return mTrackingNetworkURLFilter;
    }

    /**
     * check if Capture+ feature is enabled.
     * @return true if is enable Capture+ feature, otherwise false.
     */
    public boolean isEnableCapturePlus() {
        return this.mEnableCapturePlus;
    }

    /**
     * get the extra options settings.
     * @return {@link HashMap} which contains the expected settings of the SDK.
     */
    public HashMap<String, Integer> getExtraOptions() {
        return extraOptions;
    }

    @Override
    public void onToStream(JsonStreamWriter stream) throws IOException {
        // Only enableUserSignIn and trackingNetworkURLFilter are written here; log level, Capture+
        // and extra options are not serialized and keep their constructor values after a parse
        // round trip.
        stream.writeName("enableUserSignIn").writeBoolean(mEnableUserSignIn);
        // A null filter is left out of the output, so onParse sees no key and keeps its current
        // filter instead of reading a value back.
        if (mTrackingNetworkURLFilter != null) {
            stream.writeName("trackingNetworkURLFilter").writeString(mTrackingNetworkURLFilter);
        }
    }

    @Override
    public void onParse(JsonWrapper jsonData) {
        // A missing key reads as false through optBoolean, although the builder defaults sign-in
        // to true.
        this.mEnableUserSignIn = jsonData.optBoolean("enableUserSignIn");
        // The filter is overwritten only when the key is present, which matches onToStream
        // omitting it for null.
        if (jsonData.has("trackingNetworkURLFilter")) {
            this.mTrackingNetworkURLFilter = jsonData.optString("trackingNetworkURLFilter");
        }
    }

    /**
     * the builder for constructing the {@link BugtagsOptions} instance.
     *
     * {@link #build()} to construct a {@link BugtagsOptions} object.
     */
    public static class Builder extends BugtagsConfig.Builder {
        /**
         * A null filter means no URL filter is passed on to the agent configuration.
         */
        protected String mTrackingNetworkURLFilter = null;
        /**
         * User sign-in is on unless enableUserSignIn(false) is called.
         */
        protected boolean mEnableUserSignIn = true;
        private boolean mEnableCapturePlus = false;
        /**
         * Default log level is Log.DEBUG when logLevel(int) is never called.
         */
        private int mLogLevel = Log.DEBUG;

        private HashMap<String, Integer> extraOptions = new HashMap<String, Integer>() {
            {
                // Only the five keys seeded here can be changed later, because
                // extraOptions(String, int) rejects any key not already in this map; a new tunable
                // capacity must be added here first.
                put("BTGUserStepLogCapacityKey", 1000);
                put("BTGConsoleLogCapacityKey", 500);
                put("BTGConsoleLogLengthCapacityKey", 100000);
                put("BTGBugtagsLogCapacityKey", 1000);
                put("BTGNetworkLogCapacityKey", 20);
            }
        };

        @Override
        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }

        /**
        * set the log level print in logcat
        * @param logLevel value which represents for log level.
        *
        * @return {@link Builder}
        */
        public Builder logLevel(int logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        @Override
        public Builder startAsync(boolean startAsync) {
            super.startAsync(startAsync);
            return this;
        }

        @Override
        public Builder startCallback(PlatformCallback startCallback) {
            super.startCallback(startCallback);
            return this;
        }

        @Override
        public Builder trackingConsoleLog(boolean trackingConsoleLog) {
            super.trackingConsoleLog(trackingConsoleLog);
            return this;
        }

        @Override
        public Builder trackingCrashLog(boolean trackingCrashLog) {
            super.trackingCrashLog(trackingCrashLog);
            return this;
        }

        @Override
        public Builder trackingUserSteps(boolean trackingUserSteps) {
            super.trackingUserSteps(trackingUserSteps);
            return this;
        }

        @Override
        public Builder trackingLocation(boolean trackingLocation) {
            super.trackingLocation(trackingLocation);
            return this;
        }

        @Override
        public Builder crashWithScreenshot(boolean crashWithScreenshot) {
            super.crashWithScreenshot(crashWithScreenshot);
            return this;
        }

        @Override
        public Builder versionName(String versionName) {
            super.versionName(versionName);
            return this;
        }

        @Override
        public Builder versionCode(int versionCode) {
            super.versionCode(versionCode);
            return this;
        }

        @Override
        public Builder channel(String channel) {
            super.channel(channel);
            return this;
        }

        @Override
        public Builder uploadDataOnlyViaWiFi(boolean uploadDataOnlyViaWiFi) {
            super.uploadDataOnlyViaWiFi(uploadDataOnlyViaWiFi);
            return this;
        }

        /**
         * 设置需要网络日志追踪的 URL 路径（支持正则表达式）
         * @param trackingNetworkURLFilter
         * @return {@link Builder}
         */
        public Builder trackingNetworkURLFilter(String trackingNetworkURLFilter) {
            this.mTrackingNetworkURLFilter = trackingNetworkURLFilter;
            return this;
        }

        /**
         * 设置是否开启用户登陆功能（默认开启）
         *
         * @param enableUserSignIn
         * @return {@link Builder}
         */
        public Builder enableUserSignIn(boolean enableUserSignIn) {
            this.mEnableUserSignIn = enableUserSignIn;
            return this;
        }

        /**
         * set if Capture+ feature is enabled.
         * @param enableCapturePlus hold true to enable Capture+ feature,otherwise false.
         * @return the {@link Builder} interface
         */
        public Builder enableCapturePlus(boolean enableCapturePlus) {
            this.mEnableCapturePlus = enableCapturePlus;
            return this;
        }

        @Override
        public Builder remoteConfigCallback(PlatformCallback2 remoteConfigCallback) {
            super.remoteConfigCallback(remoteConfigCallback);
            return this;
        }

        @Override
        public Builder remoteConfigDataMode(int dataMode) {
            super.remoteConfigDataMode(dataMode);
            return this;
        }

        /**
         * set expected extra options. e.g. capacity of some user logs, console logs, network logs etc.
         * @param optionsKey the key value of this option.
         * @param value the setting value of this option.
         * @return the {@link Builder} interface.
         */
        public Builder extraOptions(String optionsKey, int value) {
            // Keys are matched exactly against the seeded defaults, so a misspelled key fails fast
            // with IllegalArgumentException instead of being stored and ignored.
            if (!extraOptions.containsKey(optionsKey)) {
                throw new IllegalArgumentException("illegal key: " + optionsKey);
            } else if (value <= 0) {
                throw new IllegalArgumentException("extraOptions's value should > 0 !");
            } else {
                extraOptions.put(optionsKey, value);
                return this;
            }
        }

        /**
         * set to true if wish to observe ANR exceptions.
         *
         * @param tracingANR set to true to observe ANR exceptions
         * @return the {@link Builder} interface
         */
        @Override
        public Builder trackingAnr(boolean tracingANR) {
            // Sets the inherited field directly rather than calling the base setter, unlike the
            // other overrides.
            this.trackingAnr = tracingANR;
            return this;
        }

        /**
         * set to true if wish to catch background exception.
         * @param trackingBackgroundCrash set to true to observe background exceptions.
         * @return the {@link Builder} interface.
         */
        @Override
        public Builder trackingBackgroundCrash(boolean trackingBackgroundCrash) {
            this.trackingBackgroundCrash = trackingBackgroundCrash;
            return this;
        }

        /**
         * set if Bugtags is initialized in the foreground.
         * @param foregroundInit hold true to initialize in the foreground, otherwise false.
         * @return the {@link Builder} interface.
         */
        @Override
        public Builder foregroundInit(boolean foregroundInit) {
            this.foregroundInit = foregroundInit;
            return this;
        }
    } // end of Builder

    /**
     * convert a {@link BugtagsOptions} to an {@link AgentConfiguration}.
     * @param options a given {@link BugtagsOptions} object.
     * @return the corresponding {@link AgentConfiguration} instance for the given {@link BugtagsOptions} object.
     */
    public static AgentConfiguration formAgentConfiguration(BugtagsOptions options){
        // Only the URL filter and the network log capacity carry over to the agent configuration;
        // the other options are not transferred.
        AgentConfiguration agentConfiguration = new AgentConfiguration();
        agentConfiguration.setTrackingNetworkURLFilter(options.getTrackingNetworkURLFilter());
        // The map is seeded with this key and extraOptions(String, int) cannot remove it, so get()
        // always finds a value here; with the defaults the transaction limit is 20.
        agentConfiguration.setTransactionLimit(options.getExtraOptions().get("BTGNetworkLogCapacityKey"));
        return agentConfiguration;
    }

    /**
     * convert a {@link BugtagsOptions} to the {@link FeatureConfig} the UI reads.
     * @param options a given {@link BugtagsOptions} object.
     * @return its sign-in and Capture+ flags as a {@link FeatureConfig}.
     */
    public static FeatureConfig formUiConfiguration(BugtagsOptions options) {
        FeatureConfig featureConfig = new FeatureConfig();
        featureConfig.setEnableUserSignIn(options.isEnableUserSignIn());
        featureConfig.setEnableCapturePlus(options.isEnableCapturePlus());
        return featureConfig;
    }
}
