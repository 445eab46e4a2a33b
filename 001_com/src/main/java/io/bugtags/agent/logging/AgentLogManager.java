package io.bugtags.agent.logging;

import com.bugtags.library.agent.logging.AndroidAgentLog;

/**
 * Holds the agent's log. Callers keep the log they get at class load, so there is always one.
 */
public class AgentLogManager {
    private static AgentLog agentLog = new AndroidAgentLog();

    public static AgentLog getAgentLog() {
        return agentLog;
    }

    /**
     * Pass a non-null log, since getAgentLog returns whatever was last set.
     */
    public static void setAgentLog(AgentLog log) {
        agentLog = log;
    }
}
