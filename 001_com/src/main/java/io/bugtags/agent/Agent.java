package io.bugtags.agent;

import com.bugtags.library.obfuscated.PlatformConfiguration;

import io.bugtags.agent.logging.AgentLogManager;
import com.bugtags.library.agent.logging.AndroidAgentLog;
import io.bugtags.agent.network.TransactionQueue;

public class Agent {

	private AgentConfiguration agentConfiguration;
	
	public Agent(AgentConfiguration agentConfiguration){
		this.agentConfiguration = agentConfiguration;
	}
	
	
	/**
	 * For getting called when the application start.
	 */
	public void onStart(PlatformConfiguration platformConfiguration) {
		AndroidAgentLog agentLog = new AndroidAgentLog();
		// Inverts the platform level: a level of 0 gives the agent log level 5, a level of 5 gives
		// 0.
		agentLog.setLevel(5 - platformConfiguration.getLogLevel());
		AgentLogManager.setAgentLog(agentLog);
		
		TransactionQueue.getInstance().start(agentConfiguration);

	}

	/**
	 * For getting called when the application stop.
	 */
	public void onStop() {

	}
	
	/**
	 * Maximum size of the response body to be collected
	 * @return The size limit
	 */
    public static int getResponseBodyLimit() {
        // 15360 bytes is 15 KB.
        return 15360;
    }

    /**
	 * Maximum size of the request body to be collected
	 * @return The size limit
	 */
    public static int getRequestBodyLimit() {
        // 10240 bytes is 10 KB.
        return 10240;
    }
    
    /**
	 * Regex matching response MIME types
	 */
    public static String responseMimeRegx(){
    	// Matches application/json, application/xml, application/text and any text/ subtype such
    	// as text/html.
    	return "(application/(json|xml|text))|(text/\\w+)";
    }

}
