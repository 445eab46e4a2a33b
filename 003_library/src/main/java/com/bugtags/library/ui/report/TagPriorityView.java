/*
 * TagStateView that shows a priority. The stored priority is passed as the left icon's drawable
 * level and picks the middle text from the priority-name array. Clicks go to the base class, which
 * notifies the state listener.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.R;

public class TagPriorityView extends TagStateView {
    public TagPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int priority = 1;
    private String[] priorityNames;

    /**
     * 设置优先级
     */
    public void setPriority(int p) {
        if (priority == p || p < 0 || p > 3) {
            return;
        }
        priority = p;
        // Runs only after a real change; init relies on priorityNames having been loaded in
        // setupViews.
        init();
    }

    /**
     * 获取当前优先级
     */
    public int getPriority() {
        return priority;
    }

    private void init() {
        // Passing the priority as the drawable level lets the shown icon vary with it.
        leftImage.setImageLevel(priority);
        setMiddleText(priorityNames[priority]);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        priorityNames = this.getResources().getStringArray(R.array.btg_report_tag_priority_name);
        setLeftImageResource(R.drawable.btg_icon_tag_priority);
        setRightImageResource(R.drawable.btg_btn_arrow);
        // setupViews runs inside the superclass constructor, before this class's field
        // initializers, so priority is still 0 here. setPriority(1) therefore passes its equality
        // check and stores 1, and the later initializer assigns the same 1.
        setPriority(1);
        init();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
