/*
 * Holds start-up options set through the nested Builder and lets other code read them, write them
 * out as one JSON object and read them back. build() copies every Builder field into a new config,
 * so later changes to the Builder do not affect a config already built. toStream writes a fixed
 * set of keys plus optional version, build and channel keys, and parse reads those same keys.
 * onToStream and onParse are empty hooks that subclasses can override to add keys inside the same
 * object.
 */
package com.bugtags.library.obfuscated;

import android.os.Debug;
import android.text.TextUtils;

import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

import java.io.IOException;

public class BugtagsConfig implements JsonStreamWriter.Writable {
    public static class Builder {
        protected boolean mTrackingConsoleLog = true;
        /**
         * The debugger check happens when the Builder is created. For example, a Builder made
         * while a debugger is attached starts with false until trackingCrashLog(true) is called.
         */
        protected boolean mTrackingCrashLog = !Debug.isDebuggerConnected();
        protected boolean mTrackingUserSteps = true;
        protected boolean mTrackingLocation = true;
        protected boolean mCrashWithScreenshot = true;
        protected boolean mUploadDataOnlyViaWiFi = false;

        protected String mVersionName = null;
        /**
         * Boxed so that null means never set; toStream then leaves out the "build" key instead of
         * writing 0.
         */
        protected Integer mVersionCode = null;

        protected boolean mStartAsync;
        protected PlatformCallback mStartCallback;
        /**
         * Stays 0 unless remoteConfigDataMode is called, and any int is accepted without a check.
         */
        protected int mRemoteConfigDataMode;
        protected PlatformCallback2 mRemoteConfigCallback;
        protected String mChannel;

        /**
         * Unlike the fields above, these three are public and get no explicit default, so they
         * start false.
         */
        public boolean foregroundInit;
        public boolean trackingBackgroundCrash;
        public boolean trackingAnr;



        public Builder startAsync(boolean async) {
            mStartAsync = async;
            return this;
        }

        public Builder startCallback(PlatformCallback callback) {
            mStartCallback = callback;
            return this;
        }

        /**
         * Each call makes a separate config, so one Builder can produce several independent
         * instances.
         */
        public BugtagsConfig build() {
            return new BugtagsConfig(this);
        }

        public Builder trackingConsoleLog(boolean trackingConsoleLog) {
            mTrackingConsoleLog = trackingConsoleLog;
            return this;
        }

        public Builder trackingCrashLog(boolean trackingCrashLog) {
            mTrackingCrashLog = trackingCrashLog;
            return this;
        }

        public Builder trackingUserSteps(boolean trackingUserSteps) {
            mTrackingUserSteps = trackingUserSteps;
            return this;
        }

        public Builder trackingLocation(boolean trackingLocation) {
            mTrackingLocation = trackingLocation;
            return this;
        }

        public Builder crashWithScreenshot(boolean crashWithScreenshot) {
            mCrashWithScreenshot = crashWithScreenshot;
            return this;
        }

        public Builder versionName(String versionName) {
            mVersionName = versionName;
            return this;
        }

        /**
         * Boxes the value, so once this is called the "build" key is written even for 0.
         */
        public Builder versionCode(int versionCode) {
            mVersionCode = versionCode;
            return this;
        }

        public Builder channel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder uploadDataOnlyViaWiFi(boolean onlyViaWifi) {
            mUploadDataOnlyViaWiFi = onlyViaWifi;
            return this;
        }

        public Builder remoteConfigDataMode(int mode) {
            mRemoteConfigDataMode = mode;
            return this;
        }

        public Builder remoteConfigCallback(PlatformCallback2 callback) {
            mRemoteConfigCallback = callback;
            return this;
        }

        public Builder trackingAnr(boolean flag) {
            trackingAnr = flag;
            return this;
        }

        public Builder trackingBackgroundCrash(boolean flag) {
            trackingBackgroundCrash = flag;
            return this;
        }

        public Builder foregroundInit(boolean flag) {
            foregroundInit = flag;
            return this;
        }
    }

    private boolean mTrackingConsoleLog;
    private boolean mTrackingCrashLog;
    private boolean mTrackingUserSteps;
    private boolean mTrackingLocation;
    private boolean mCrashWithScreenshot;
    private boolean mUploadDataOnlyViaWiFi;
    private String mVersionName;
    private Integer mVersionCode;
    private boolean mStartAsync;
    private PlatformCallback mStartCallback;
    private int mRemoteConfigDataMode;
    private PlatformCallback2 mRemoteConfigCallback;
    protected String mChannel;
    protected boolean foregroundInit;
    protected boolean trackingBackgroundCrash;
    protected boolean trackingAnr;

    public boolean isStartAsync() {
        return mStartAsync;
    }

    public PlatformCallback getStartCallback() {
        return mStartCallback;
    }

    /**
     * Leaves every field at its Java default (false, 0 or null), which differs from Builder
     * defaults such as console-log tracking being true; parse can fill such an instance.
     */
    public BugtagsConfig() {
    }

    /**
     * The builder must be non-null. The callback objects are shared with the builder, not
     * duplicated.
     */
    public BugtagsConfig(Builder builder) {
        mTrackingConsoleLog = builder.mTrackingConsoleLog;
        mTrackingCrashLog = builder.mTrackingCrashLog;
        mTrackingLocation = builder.mTrackingLocation;
        mTrackingUserSteps = builder.mTrackingUserSteps;
        mCrashWithScreenshot = builder.mCrashWithScreenshot;
        mVersionName = builder.mVersionName;
        mVersionCode = builder.mVersionCode;
        mUploadDataOnlyViaWiFi = builder.mUploadDataOnlyViaWiFi;
        mStartAsync = builder.mStartAsync;
        mStartCallback = builder.mStartCallback;
        mRemoteConfigDataMode = builder.mRemoteConfigDataMode;
        mRemoteConfigCallback = builder.mRemoteConfigCallback;
        mChannel = builder.mChannel;
        foregroundInit = builder.foregroundInit;
        trackingBackgroundCrash = builder.trackingBackgroundCrash;
        trackingAnr = builder.trackingAnr;
    }

    public boolean isTrackingConsoleLog() {
        return mTrackingConsoleLog;
    }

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

    public boolean isUploadDataOnlyViaWiFi() {
        return mUploadDataOnlyViaWiFi;
    }

    public int getRemoteConfigDataMode() {
        return mRemoteConfigDataMode;
    }

    public PlatformCallback2 getRemoteConfigCallback() {
        return mRemoteConfigCallback;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isTrackingBackgroundCrash() {
        return trackingBackgroundCrash;
    }

    public boolean isTrackingAnr() {
        return trackingAnr;
    }

    public boolean isForegroundInit() {
        return foregroundInit;
    }

    @Override
    public void toStream(JsonStreamWriter stream) throws IOException {
        stream.beginObject();
        stream.writeName("trackingConsoleLog").writeBoolean(mTrackingConsoleLog);
        stream.writeName("trackingCrashes").writeBoolean(mTrackingCrashLog);
        stream.writeName("trackingUserSteps").writeBoolean(mTrackingUserSteps);
        stream.writeName("trackingUserLocation").writeBoolean(mTrackingLocation);
        stream.writeName("crashWithScreenshot").writeBoolean(mCrashWithScreenshot);
        if (!TextUtils.isEmpty(mVersionName)) {
            stream.writeName("version").writeString(mVersionName);
        }
        if (null != mVersionCode) {
            stream.writeName("build").writeNumber(mVersionCode);
        }
        if (null != mChannel) {
            stream.writeName("channel").writeString(mChannel);
        }
        // Runs before endObject so that keys added by a subclass land inside the same JSON object.
        onToStream(stream);
        stream.endObject();
    }

    public void onToStream(JsonStreamWriter stream) throws IOException {

    }

    /**
     * Reads back the keys toStream writes. The five booleans are assigned on every call, whatever
     * optBoolean gives for a missing key. Version, build and channel keep their previous values
     * when their key is absent. The async flag, callbacks, Wi-Fi flag, remote config mode and the
     * foreground, background-crash and ANR flags are not read at all.
     */
    public void parse(JsonWrapper jsonData) {
        mTrackingConsoleLog = jsonData.optBoolean("trackingConsoleLog");
        mTrackingCrashLog = jsonData.optBoolean("trackingCrashes");
        mTrackingUserSteps = jsonData.optBoolean("trackingUserSteps");
        mTrackingLocation = jsonData.optBoolean("trackingUserLocation");
        mCrashWithScreenshot = jsonData.optBoolean("crashWithScreenshot");
        if (jsonData.has("version")) {
            mVersionName = jsonData.optString("version");
        }
        if (jsonData.has("build")) {
            mVersionCode = jsonData.optInt("build");
        }
        if (jsonData.has("channel")) {
            mChannel = jsonData.optString("channel");
        }

        // Called last, so an overriding subclass sees the base fields already updated.
        onParse(jsonData);
    }

    public void onParse(JsonWrapper jsonData) {

    }
}
