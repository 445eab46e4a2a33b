package com.bugtags.library;

import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.bugtags.library.obfuscated.BaseWriter;
import com.bugtags.library.obfuscated.JsonWrapper;
import com.bugtags.library.obfuscated.JsonWriter;

import java.io.IOException;

/**
 * SDK settings, serialized to JSON by toStream and read back by parse under the same keys.
 */
public class BugtagsOptions implements JsonWriter.Streamable {
    private boolean mTrackingConsoleLog;
    private boolean mTrackingCrashLog;
    private boolean mTrackingUserSteps;
    private boolean mTrackingLocation;
    private boolean mCrashWithScreenshot;
    private String mVersionName;
    private Integer mVersionCode;
    private String mTrackingNetworkURLFilter;
    private boolean mUploadDataOnlyViaWiFi;
    private boolean mStartAsync;
    private BugtagsCallback mStartCallback;
    private boolean mEnableUserSignIn;
    private int mLogLevel;

    public static class Builder {
        private boolean mTrackingConsoleLog = true;
        /**
         * Crash tracking starts off when a debugger is attached at the moment the Builder is
         * created, and on otherwise.
         */
        private boolean mTrackingCrashLog = !Debug.isDebuggerConnected();
        private boolean mTrackingUserSteps = true;
        private boolean mTrackingLocation = true;
        private boolean mCrashWithScreenshot = true;
        private boolean mUploadDataOnlyViaWiFi = false;
        private String mVersionName = null;
        /**
         * Boxed so that "not set" stays null and the "build" key is then left out of the JSON.
         */
        private Integer mVersionCode = null;
        private String mTrackingNetworkURLFilter = null;
        private boolean mStartAsync;
        private BugtagsCallback mStartCallback;
        private boolean mEnableUserSignIn = true;
        private int mLogLevel = Log.DEBUG;

        /**
         * Agent.onStart turns this into an agent level as 5 minus the value, so the default
         * Log.DEBUG (3) gives 2.
         */
        public Builder logLevel(int logLevel) {
           mLogLevel = logLevel;
           return this;
        }

        public Builder startAsync(boolean async) {
            mStartAsync = async;
            return this;
        }

        public Builder startCallback(BugtagsCallback callback) {
            mStartCallback = callback;
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }

        public Builder trackingConsoleLog(boolean mTrackingConsoleLog) {
            this.mTrackingConsoleLog = mTrackingConsoleLog;
            return this;
        }

        public Builder trackingCrashLog(boolean mTrackingCrashLog) {
            this.mTrackingCrashLog = mTrackingCrashLog;
            return this;
        }

        public Builder trackingUserSteps(boolean mTrackingUserSteps) {
            this.mTrackingUserSteps = mTrackingUserSteps;
            return this;
        }

        public Builder trackingLocation(boolean mTrackingLocation) {
            this.mTrackingLocation = mTrackingLocation;
            return this;
        }

        public Builder crashWithScreenshot(boolean mCrashWithScreenshot) {
            this.mCrashWithScreenshot = mCrashWithScreenshot;
            return this;
        }

        public Builder versionName(String name) {
            this.mVersionName = name;
            return this;
        }

        /**
         * Boxed when stored, so once called the code is always written, even 0.
         */
        public Builder versionCode(int code) {
            this.mVersionCode = code;
            return this;
        }

        public Builder trackingNetworkURLFilter(String filter) {
            this.mTrackingNetworkURLFilter = filter;
            return this;
        }

        public Builder uploadDataOnlyViaWiFi(boolean onlyViaWiFi) {
            this.mUploadDataOnlyViaWiFi = onlyViaWiFi;
            return this;
        }

        public Builder enableUserSignIn(boolean enable) {
            mEnableUserSignIn = enable;
            return this;
        }
    }

    public BugtagsOptions(Builder builder) {
        this.mTrackingConsoleLog = builder.mTrackingConsoleLog;
        this.mTrackingCrashLog = builder.mTrackingCrashLog;
        this.mTrackingLocation = builder.mTrackingLocation;
        this.mTrackingUserSteps = builder.mTrackingUserSteps;
        this.mCrashWithScreenshot = builder.mCrashWithScreenshot;
        this.mVersionName = builder.mVersionName;
        this.mVersionCode = builder.mVersionCode;
        this.mTrackingNetworkURLFilter = builder.mTrackingNetworkURLFilter;
        this.mUploadDataOnlyViaWiFi = builder.mUploadDataOnlyViaWiFi;
        this.mStartAsync = builder.mStartAsync;
        this.mStartCallback = builder.mStartCallback;
        this.mEnableUserSignIn = builder.mEnableUserSignIn;
        this.mLogLevel = builder.mLogLevel;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public boolean isStartAsync() {
        return mStartAsync;
    }

    public BugtagsCallback getStartCallback() {
        return mStartCallback;
    }

    /**
     * Leaves every flag false and every reference null; parse is meant to fill it in afterwards.
     */
    public BugtagsOptions() {}

    public boolean isTrackingConsoleLog() { return mTrackingConsoleLog; }

    public boolean isTrackingCrashLog() {
        return mTrackingCrashLog;
    }

    public boolean isTrackingUserSteps() {
        return mTrackingUserSteps;
    }

    public boolean isTrackingLocation() {
        return mTrackingLocation;
    }

    public boolean isCrashWithScreenshot() {
        return mCrashWithScreenshot;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public Integer getVersionCode() {
        return mVersionCode;
    }

    public String getTrackingNetworkURLFilter() {
        return mTrackingNetworkURLFilter;
    }

    public boolean isUploadDataOnlyViaWiFi() {
        return mUploadDataOnlyViaWiFi;
    }

    public boolean isEnableUserSignIn() {
        return mEnableUserSignIn;
    }

    /**
     * Start mode, start callback and log level are not written, so they do not survive a trip
     * through toStream and parse.
     */
    @Override
    public void toStream(JsonWriter out) throws IOException {
        out.beginObject();
        out.key("trackingConsoleLog").writeBoolean(mTrackingConsoleLog);
        out.key("trackingCrashes").writeBoolean(mTrackingCrashLog);
        out.key("trackingUserSteps").writeBoolean(mTrackingUserSteps);
        out.key("trackingUserLocation").writeBoolean(mTrackingLocation);
        out.key("crashWithScreenshot").writeBoolean(mCrashWithScreenshot);
        out.key("enableUserSignIn").writeBoolean(mEnableUserSignIn);
        // A null or empty version name is left out, while an empty filter string is still written.
        if (!TextUtils.isEmpty(mVersionName)) {
            out.key("version").writeString(mVersionName);
        }
        // The writer returned by key is cast to BaseWriter to get writeNumber, so the call fails
        // unless it is a BaseWriter.
        if (mVersionCode != null) {
            ((BaseWriter) out.key("build")).writeNumber(mVersionCode);
        }
        if (mTrackingNetworkURLFilter != null) {
            out.key("trackingNetworkURLFilter").writeString(mTrackingNetworkURLFilter);
        }
        out.endObject();
    }

    /**
     * Missing boolean keys are read as false through optBoolean, not as the Builder defaults.
     * Version, build and filter keep their current values when their keys are absent.
     */
    public void parse(JsonWrapper jsonData) {
        mTrackingConsoleLog = jsonData.optBoolean("trackingConsoleLog");
        mTrackingCrashLog = jsonData.optBoolean("trackingCrashes");
        mTrackingUserSteps = jsonData.optBoolean("trackingUserSteps");
        mTrackingLocation = jsonData.optBoolean("trackingUserLocation");
        mCrashWithScreenshot = jsonData.optBoolean("crashWithScreenshot");
        mEnableUserSignIn = jsonData.optBoolean("enableUserSignIn");
        if (jsonData.has("version")) {
            mVersionName = jsonData.optString("version");
        }
        if (jsonData.has("build")) {
            mVersionCode = jsonData.optInt("build");
        }
        if (jsonData.has("trackingNetworkURLFilter")) {
            this.mTrackingNetworkURLFilter = jsonData.optString("trackingNetworkURLFilter");
        }
    }
}
