/*
 * Tag state view that shows a priority from 0 to 3 as a level icon plus a name from the priority
 * name array. setPriority checks the value and redraws through updateView, and setupViews loads
 * the names and icons and then shows priority 1.
 */
package io.bugtags.ui.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.ui.report.TagStateView;

import io.bugtags.ui.R;

/**
 * 修改优先级标签视图
 */
public class TagPriorityView extends TagStateView {

    public TagPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at 1, the same level the picker view selects by default.
     */
    private int priority = 1;
    private String[] priorityNames;

    public void setPriority(int priority) {
        if (priority == this.priority) {
            return;
        }
        if (0 > priority || priority > 3) {
            return;
        }

        this.priority = priority;
        updateView();
    }

    public int getPriority() {
        return this.priority;
    }

    /** 更新视图 */
    private void updateView() {
        switch (priority) {
            case 0:
                this.leftImage.setImageResource(R.drawable.btg_icon_priority_0_full);
                break;
            case 1:
                this.leftImage.setImageResource(R.drawable.btg_icon_priority_1_full);
                break;
            case 2:
                this.leftImage.setImageResource(R.drawable.btg_icon_priority_2_full);
                break;
            case 3:
                this.leftImage.setImageResource(R.drawable.btg_icon_priority_3_full);
                break;
            default:
                break;
        }
        // priorityNames must already be loaded, which setupViews does, and it needs more entries
        // than the current priority value.
        setMiddleText(priorityNames[priority]);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        priorityNames = getResources().getStringArray(R.array.btg_report_tag_priority_name);
        setLeftImageResource(R.drawable.btg_icon_tag_priority);
        setRightImageResource(R.drawable.btg_btn_arrow_down);
        // Because priority is already 1, this call returns early; the explicit updateView on the
        // next line is what draws the first state.
        setPriority(1);
        updateView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
