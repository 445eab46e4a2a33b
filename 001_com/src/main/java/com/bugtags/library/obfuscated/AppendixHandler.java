package com.bugtags.library.obfuscated;

/**
 * 异常截图处理器
 */
public interface AppendixHandler
{
    
    /**
     * Asks for a screenshot and reports its path, possibly null, to the callback.
     */
    void handle(ActivityHelper.ResultCallback callback);
    
}
