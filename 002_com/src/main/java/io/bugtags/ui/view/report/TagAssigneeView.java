/*
 * Report tag view built on TagStateView that holds an assignee id as a string and, after the base
 * views are set up, resizes the left image to a square whose side is the assignee-size dimension.
 */
package io.bugtags.ui.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bugtags.library.ui.report.TagStateView;

import io.bugtags.ui.R;

public class TagAssigneeView extends TagStateView {

    public TagAssigneeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts as the string "0" until a caller sets another value.
     */
    private String assignee = "0";

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        int size = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);
        // The cast requires leftImage's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.leftImage.getLayoutParams();
        params.width = size;
        params.height = size;
        this.leftImage.setLayoutParams(params);
    }
}
