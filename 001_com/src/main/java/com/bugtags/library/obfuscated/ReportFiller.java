/*
 * Lets the owner add its logs to the IssueLogs of each new issue.
 */
package com.bugtags.library.obfuscated;

/**
 * 填充Issue日志
 */
public interface ReportFiller
{
    void collectLogs(IssueLogs logs);
}
