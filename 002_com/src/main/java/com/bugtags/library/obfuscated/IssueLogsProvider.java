package com.bugtags.library.obfuscated;

/**
 * Fills the given logs in place while an issue is being built.
 */
public interface IssueLogsProvider {
    void fillLogs(IssueLogs issueLogs);
}
