/*
 * Offers an onStart hook that accepts a platform configuration and does nothing.
 */
package com.bugtags.library.obfuscated;

/**
 * @exclude
 */
public class AgentStarter {

    public void onStart(PlatformConfiguration agentConfiguration) {
    }

}
