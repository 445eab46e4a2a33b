/*
 * Gathers the diagnostic text for an issue (console log, the text log, user steps, user extra data
 * and a crash log) from the static log helpers, and writes it to and reads it from a JSON object.
 * collect or fromJson must run before toStream, because toStream iterates userData and writes
 * crashLog without null checks.
 */
package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.log.CrashLog;
import com.bugtags.library.issue.log.ExtraDataStore;
import com.bugtags.library.issue.log.LogcatReader;
import com.bugtags.library.issue.log.TextLog;
import com.bugtags.library.issue.log.UserStepTracker;
import com.bugtags.library.utils.JsonObject;

import java.io.IOException;
import java.util.Iterator;

public class IssueDiagnostics implements JsonStreamWriter.Writable {
    private String consoleLog;
    private String btgLog;
    private String userStep;
    private JsonObject userData;
    private CrashLog crashLog;

    public void collect() {
        // Logcat is read only when SdkConfig.getScreenshotEnabled() returns true; otherwise the
        // console log is empty.
        if (SdkConfig.getScreenshotEnabled()) {
            consoleLog = LogcatReader.readLogcat();
        }
        else {
            consoleLog = "";
        }
        btgLog = TextLog.getText();
        userStep = UserStepTracker.getSteps();
        userData = JsonObject.wrap(ExtraDataStore.getAll());
        // collect always starts with an empty CrashLog; setCrashLog replaces it when a real crash
        // is being reported.
        crashLog = new CrashLog();
    }

    public void setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
    }

    @Override
    public void toStream(JsonStreamWriter writer) throws IOException {
        writer.beginObject();
        
        writer.writeName("btg_log").value(btgLog);
        writer.writeName("user_step").value(userStep);
        writer.writeName("console_log").value(consoleLog);
        
        /* 用户信息 */
        writer.writeName("user_data");
        writer.beginObject();
        // Each user data entry is written as a string member of a nested object, for example
        // {"plan":"pro"}, whatever type its value has.
        Iterator<String> keys = userData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            writer.writeName(key).value(userData.getString(key));
        }
        writer.endObject();
        
        /* 崩溃日志 */
        writer.writeName("crash_log").write(crashLog);

        writer.endObject();
    }

    public void fromJson(JsonObject object) {
        btgLog = object.getString("btg_log");
        userStep = object.getString("user_step");
        consoleLog = object.getString("console_log");
        userData = object.getObject("user_data");

        crashLog = new CrashLog();
        crashLog.fromJson(object.getObject("crash_log"));
    }
}
