/*
 * Receives each new log text together with the LogSource that produced it.
 */
package com.bugtags.library.obfuscated;

/**
 * 监听日志变化
 */
public interface LogListener
{
    void onLog(LogSource source, String log);
}
