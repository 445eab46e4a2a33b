/*
 * TagStateView variant that stores an assignee user id as a string and, once the base layout is
 * inflated, resizes the inherited left image to a dedicated square size.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bugtags.library.R;

public class TagAssigneeView extends TagStateView {
    public TagAssigneeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds "0" until setAssignee is called; values are stored as given, with no check.
     */
    private String assignee = "0";

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String userId) {
        assignee = userId;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        int leftImageSize = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);
        // The cast works only if leftImage's parent in the inflated layout gives it RelativeLayout
        // params; width and height get the same dimension, so the circular image stays square.
        RelativeLayout.LayoutParams params = (LayoutParams) leftImage.getLayoutParams();
        params.width = leftImageSize;
        params.height = leftImageSize;
        leftImage.setLayoutParams(params);
    }
}
