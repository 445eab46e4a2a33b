/*
 * Holds the single IssueQueue, created when this class is first loaded.
 */
package com.bugtags.library.issue.relay;

class IssueQueueHolder {
    static final IssueQueue instance = new IssueQueue();
}
