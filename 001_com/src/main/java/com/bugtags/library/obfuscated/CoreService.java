/*
 * Process-wide holder for the platform implementation. setAgent swaps it under a lock, with null
 * restoring the no-op NULL_AGENT, and getAgent never returns null.
 */
package com.bugtags.library.obfuscated;

public class CoreService {

    public static final PlatformApi NULL_AGENT = new NullPlatform();

    private static final Object lock = new Object();

    private static PlatformApi agent = NULL_AGENT;

    public static void setAgent(PlatformApi impl){
        synchronized (lock) {
            if (impl == null) {
                agent = NULL_AGENT;
            } else {
                agent = impl;
            }
        }
    }

    public static PlatformApi getAgent(){
        synchronized (lock) {
            if (agent instanceof NullPlatform) {
                Logger.debug("Bugtags Agent is not started yet, using NullAgentImpl.");
            }

            // A registered agent whose start has not completed is hidden behind NULL_AGENT, so
            // calls to it become no-ops.
            if (!(agent instanceof NullPlatform) && !agent.isStarted()) {
                Logger.debug("Bugtags Agent call failed, start not completed, using NullAgentImpl.");
                return NULL_AGENT;
            }

            return agent;
        }
    }
}
