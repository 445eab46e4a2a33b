/*
 * Callback that TagStateView fires with itself each time the view is clicked.
 */
package com.bugtags.library.ui.report;

public interface StateListener {
    /**
     * 通知状态变更
     */
    void onStateChanged(TagStateView v);
}
