/*
 * Carries the SDK's start options: a Builder collects them over its defaults, the constructor
 * copies them, and getters expose them. toStream writes a subset of the options as one JSON
 * object, and parse reads the same keys back. onToStream and onParse are empty hooks called inside
 * those two steps, so subclasses can add their own keys. The fields that toStream never writes
 * (Wi-Fi-only upload, async start, both callbacks, remote-config mode, foregroundInit, background
 * crash and ANR tracking) are left untouched by parse.
 */
package com.bugtags.library.obfuscated;

import android.os.Debug;
import android.text.TextUtils;

import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

import java.io.IOException;

public class BugtagsOptions implements JsonStreamWriter.Writable {
    private boolean mTrackingConsoleLog;
    private boolean mTrackingCrashLog;
    private boolean mTrackingUserSteps;
    private boolean mTrackingLocation;
    private boolean mCrashWithScreenshot;
    private String mVersionName;
    /**
     * An Integer so that null can mean no build number was set; in that case toStream omits
     * "build".
     */
    private Integer mVersionCode;
    private boolean mUploadDataOnlyViaWiFi;
    private boolean mStartAsync;
    private PlatformCallback mStartCallback;
    private int mRemoteConfigDataMode;
    private PlatformCallback2 mRemoteConfigCallback;
    protected String mChannel;
    protected boolean foregroundInit;
    protected boolean trackingBackgroundCrash;
    protected boolean trackingAnr;

    static public class Builder {
        protected boolean mTrackingConsoleLog = true;
        /**
         * Evaluated each time a Builder is created: crash tracking starts off if a debugger is
         * attached at that moment, unless trackingCrashLog is called afterwards.
         */
        protected boolean mTrackingCrashLog = !Debug.isDebuggerConnected();
        protected boolean mTrackingUserSteps = true;
        protected boolean mTrackingLocation = true;
        protected boolean mCrashWithScreenshot = true;
        protected boolean mUploadDataOnlyViaWiFi = false;
        protected String mVersionName = null;
        protected Integer mVersionCode = null;
        /**
         * Builder fields without initializers (async start, the callbacks, remote-config mode,
         * channel and the three public flags) start as false, null or 0.
         */
        protected boolean mStartAsync;
        protected PlatformCallback mStartCallback;
        protected int mRemoteConfigDataMode;
        protected PlatformCallback2 mRemoteConfigCallback;
        protected String mChannel;
        public boolean foregroundInit;
        public boolean trackingBackgroundCrash;
        public boolean trackingAnr;

        public Builder startAsync(boolean startInBackground) {
            mStartAsync = startInBackground;
            return this;
        }

        public Builder startCallback(PlatformCallback cb) {
            mStartCallback = cb;
            return this;
        }

        /**
         * Each call makes a new options object from the Builder's current values, so a Builder can
         * be changed and built again.
         */
        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }

        public Builder trackingConsoleLog(boolean enabled) {
            mTrackingConsoleLog = enabled;
            return this;
        }

        public Builder trackingCrashLog(boolean enabled) {
            mTrackingCrashLog = enabled;
            return this;
        }

        public Builder trackingUserSteps(boolean enabled) {
            mTrackingUserSteps = enabled;
            return this;
        }

        public Builder trackingLocation(boolean enabled) {
            mTrackingLocation = enabled;
            return this;
        }

        public Builder crashWithScreenshot(boolean enabled) {
            mCrashWithScreenshot = enabled;
            return this;
        }

        public Builder versionName(String versionName) {
            mVersionName = versionName;
            return this;
        }

        /**
         * The int is boxed into mVersionCode, so once set, the build number cannot be cleared back
         * to null through the Builder.
         */
        public Builder versionCode(int versionCode) {
            mVersionCode = versionCode;
            return this;
        }

        public Builder channel(String channel){
            mChannel = channel;
            return this;
        }

        public Builder uploadDataOnlyViaWiFi(boolean enabled){
            mUploadDataOnlyViaWiFi = enabled;
            return this;
        }

        public Builder remoteConfigDataMode(int dataMode){
            mRemoteConfigDataMode = dataMode;
            return this;
        }

        public Builder remoteConfigCallback(PlatformCallback2 remoteConfigCallback){
            mRemoteConfigCallback = remoteConfigCallback;
            return this;
        }

        public Builder trackingAnr(boolean anr) {
            trackingAnr = anr;
            return this;
        }

        public Builder trackingBackgroundCrash(boolean crash) {
            trackingBackgroundCrash = crash;
            return this;
        }

        public Builder foregroundInit(boolean foregroundInit) {
            this.foregroundInit = foregroundInit;
            return this;
        }
    }

    /**
     * Copies every Builder field; the callback objects are assigned by reference.
     */
    public BugtagsOptions(Builder builder) {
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
        this.trackingAnr = builder.trackingAnr;
    }

    public boolean isStartAsync() {
        return mStartAsync;
    }

    public PlatformCallback getStartCallback() {
        return mStartCallback;
    }


    /**
     * Leaves every field at its Java default (false, null, 0) rather than at the Builder defaults,
     * until parse or a subclass changes them.
     */
    public BugtagsOptions() {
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

    public int getRemoteConfigDataMode(){
        return mRemoteConfigDataMode;
    }

    public PlatformCallback2 getRemoteConfigCallback(){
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
        stream.name("trackingConsoleLog").value(mTrackingConsoleLog);
        stream.name("trackingCrashes").value(mTrackingCrashLog);
        stream.name("trackingUserSteps").value(mTrackingUserSteps);
        stream.name("trackingUserLocation").value(mTrackingLocation);
        stream.name("crashWithScreenshot").value(mCrashWithScreenshot);
        // version is skipped when null or empty, while channel below is written whenever it is
        // non-null, even if it is empty.
        if (!TextUtils.isEmpty(mVersionName)) {
            stream.name("version").value(mVersionName);
        }
        if (mVersionCode != null) {
            stream.name("build").value(mVersionCode);
        }
        if(mChannel != null){
            stream.name("channel").value(mChannel);
        }
        // The hook runs before endObject, so subclass keys land inside the same JSON object.
        onToStream(stream);
        stream.endObject();
    }

    public void onToStream(JsonStreamWriter stream) throws IOException {

    }

    public void parse(JsonWrapper json) {
        // The five flags are always overwritten with whatever optBoolean returns, even for a
        // missing key. version, build and channel change only when their key is present, so
        // earlier values survive otherwise.
        mTrackingConsoleLog = json.optBoolean("trackingConsoleLog");
        mTrackingCrashLog = json.optBoolean("trackingCrashes");
        mTrackingUserSteps = json.optBoolean("trackingUserSteps");
        mTrackingLocation = json.optBoolean("trackingUserLocation");
        mCrashWithScreenshot = json.optBoolean("crashWithScreenshot");
        if (json.has("version")) {
            mVersionName = json.optString("version");
        }
        if (json.has("build")) {
            mVersionCode = json.optInt("build");
        }
        if (json.has("channel")) {
            mChannel = json.optString("channel");
        }
        // Called last, so an override sees the base fields already read.
        onParse(json);
    }

    public void onParse(JsonWrapper json) {

    }
}
