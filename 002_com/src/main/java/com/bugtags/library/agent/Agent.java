/*
 * Keeps the platform configuration and, on start, installs an Android agent log whose level comes
 * from the configured log level, then gives the options' network URL filter to the shared
 * transaction queue; static methods supply fixed size, MIME and count limits.
 */
package com.bugtags.library.agent;

import com.bugtags.library.BugtagsOptions;
import io.bugtags.agent.logging.AgentLogManager;
import com.bugtags.library.agent.logging.AndroidAgentLog;
import com.bugtags.library.agent.network.TransactionQueue;
import com.bugtags.library.obfuscated.PlatformConfiguration;

public class Agent {
    private PlatformConfiguration agentConfiguration;
    
    public void onStart(PlatformConfiguration configuration) {
        agentConfiguration = configuration;
        AndroidAgentLog androidAgentLog = new AndroidAgentLog();
        // The level is inverted, so a configured log level of 1 gives 4 and 5 gives 0.
        androidAgentLog.setLevel(5 - configuration.getLogLevel());
        AgentLogManager.setAgentLog(androidAgentLog);

        // filter url
        TransactionQueue.getInstance().setTrackingNetworkURLFilter(((BugtagsOptions) configuration.getConfig()).getTrackingNetworkURLFilter());
    }
    
    public void onStop() {
        
    }

    /**
     * 15 * 1024 is 15360 bytes, larger than the 10240-byte request limit.
     */
    public static int getResponseBodyLimit() {
        return 15 * 1024;
    }
    
    public static int getRequestBodyLimit() {
        return 10 * 1024;
    }
    
    /**
     * Covers application/json, application/xml, application/text and any text/ subtype.
     */
    public static String responseMimeRegx() {
        return "(application/(json|xml|text))|(text/\\w+)";
    }

    public static int transactionLimit() {
        return 20;
    }
}
