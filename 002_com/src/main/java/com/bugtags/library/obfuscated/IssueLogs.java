package com.bugtags.library.obfuscated;

import java.io.IOException;

/**
 * Log bundle attached to an issue; the crash log is serialized as a nested object, all other
 * fields as strings.
 */
public class IssueLogs implements JsonWriter.Streamable {

    private String consoleLog;
    private String btgLog;
    private String userStep;
    private String userData;
    private String networkLog;
    private ExceptionInfo crashLog;

    public void setLogs(String consoleLog, String btgLog, String userStep, String userData, String networkLog) {
        this.consoleLog = consoleLog;
        this.btgLog = btgLog;
        this.userStep = userStep;
        this.userData = userData;
        // Resets any crash log set earlier, so call setCrashLog after this, as the crash paths do.
        this.crashLog = new ExceptionInfo();
        this.networkLog = networkLog;
    }

    public void setCrashLog(ExceptionInfo crash) {
        this.crashLog = crash;
    }

    @Override
    public void toStream(JsonWriter stream) throws IOException {
        stream.beginObject();
        stream.key("console_log").value(consoleLog);
        stream.key("btg_log").value(btgLog);
        stream.key("user_step").value(userStep);
        stream.key("user_data").value(userData);
        stream.key("crash_log").value(crashLog);
        stream.key("network_log").value(networkLog);

        stream.endObject();
    }

    public void parse(JsonWrapper jsonData) {
        consoleLog = jsonData.optString("console_log");
        btgLog = jsonData.optString("btg_log");
        userStep = jsonData.optString("user_step");
        userData = jsonData.optString("user_data");
        // Always replaced, so a missing "crash_log" child still leaves a non-null ExceptionInfo.
        crashLog = new ExceptionInfo();
        crashLog.parse(jsonData.child("crash_log"));
        networkLog = jsonData.optString("network_log");
    }
}
