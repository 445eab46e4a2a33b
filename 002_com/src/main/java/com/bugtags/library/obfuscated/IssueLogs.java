/*
 * Bundles the log texts attached to one issue and writes them as one JSON object, or reads them
 * back with parse under the same keys. A crash record is always present after setLogs or parse.
 * The thread list appears only when it was set or found in the JSON.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;

public class IssueLogs implements JsonStreamWriter.Writable {

    private String consoleLog;
    private String btgLog;
    private String userStep;
    private String userData;
    private String networkLog;
    private ExceptionInfo crashLog;
    private ThreadInfoList threadLog;

    /**
     * Also replaces any crash record with an empty ExceptionInfo, so setCrashLog has to come after
     * this call or its exception is lost.
     */
    public void setLogs(String consoleLog, String btgLog, String userStep, String userData, String networkLog) {
        this.consoleLog = consoleLog;
        this.btgLog = btgLog;
        this.userStep = userStep;
        this.userData = userData;
        this.crashLog = new ExceptionInfo();
        this.networkLog = networkLog;
    }

    public void setCrashLog(ExceptionInfo crash) {
        this.crashLog = crash;
    }

    public void setThreadLog(ThreadInfoList threads) {
        this.threadLog = threads;
    }

    @Override
    public void toStream(JsonStreamWriter stream) throws IOException {
        stream.beginObject();
        stream.writeName("console_log").value(consoleLog);
        stream.writeName("btg_log").value(btgLog);
        stream.writeName("user_step").value(userStep);
        stream.writeName("user_data").value(userData);
        stream.writeName("crash_log").write(crashLog);
        stream.writeName("network_log").value(networkLog);
        // The thread_log key is left out entirely when no thread list was set, and parse checks
        // for it with has before reading.
        if (threadLog != null) {
            stream.writeName("thread_log").write(threadLog);
        }

        stream.endObject();
    }

    public void parse(JsonWrapper jsonData) {
        consoleLog = jsonData.optString("console_log");
        btgLog = jsonData.optString("btg_log");
        userStep = jsonData.optString("user_step");
        userData = jsonData.optString("user_data");
        crashLog = new ExceptionInfo();
        crashLog.parse(jsonData.child("crash_log"));
        networkLog = jsonData.optString("network_log");
        if (jsonData.has("thread_log")) {
            threadLog = new ThreadInfoList();
            threadLog.parse(jsonData.child("thread_log"));
        }
    }
}
