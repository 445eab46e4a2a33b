package com.bugtags.library.obfuscated;

/**
 * 日志源标识
 */
public interface LogSource
{

    /**
     * 日志类型
     */
    int type();
}
