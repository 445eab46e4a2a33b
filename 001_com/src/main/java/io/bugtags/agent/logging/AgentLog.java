package io.bugtags.agent.logging;

/**
 * The network agent's log, filtered by its own level.
 */
public interface AgentLog {
    void verbose(String message);

    void debug(String message);

    void info(String message);

    void warning(String message);

    void error(String message);

    /**
     * Variant that also carries the throwable behind the error.
     */
    void error(String message, Throwable throwable);

    int getLevel();

    void setLevel(int level);
}
