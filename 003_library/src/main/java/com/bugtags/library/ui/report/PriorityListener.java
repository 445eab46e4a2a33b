/*
 * Callback through which a priority picker reports the priority that is selected after a click.
 */
package com.bugtags.library.ui.report;

public interface PriorityListener {
    /**
     * 通知优先级变更
     */
    void onPriorityChanged(TagPriorityPickView v, int newPriority);
}
