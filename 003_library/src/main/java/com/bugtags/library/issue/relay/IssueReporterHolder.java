package com.bugtags.library.issue.relay;

class IssueReporterHolder {
    /**
     * Created on first use of the holder class, which gives a lazy, thread-safe singleton.
     */
    static final IssueReporter reporter = new IssueReporter();
}
