/*
 * Callback that CrashHandler invokes with the crashing thread and its throwable.
 */
package com.bugtags.library.obfuscated;

/**
 * 未捕获异常监听器
 */
public interface CrashListener
{
    void onCrash(Thread thread, Throwable throwable);
}
