/*
 * TagStateView that switches between tag types 1 and 2 on each click. It updates the icon and text
 * for the new type before the base click handler notifies the state listener.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.R;

public class TagTypeView extends TagStateView {
    public TagTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int type;

    /**
     * 设置Tag类型
     */
    public void setType(int t) {
        if (t == type) {
            return;
        }
        type = t;

        refreshViews();
    }

    /**
     * 获取保存的Tag类型
     */
    public int getType() {
        return type;
    }

    public void init() {
        // Flips 1 to 2 and any other value, including the unset 0, to 1.
        setType(type == 1 ? 2 : 1);
    }

    private void refreshViews() {
        if (type == 1) {
            setLeftImageResource(R.drawable.btg_icon_issue_type_bug);
            setMiddleTextResource(R.string.btg_report_tag_bug);
            // Only type 1 sets the right image, so switching to type 2 keeps whichever right image
            // is already shown.
            setRightImageResource(R.drawable.btg_btn_exchange);
        } else if (type == 2) {
            setLeftImageResource(R.drawable.btg_icon_issue_type_improve);
            setMiddleTextResource(R.string.btg_report_tag_improve);
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Runs in the superclass constructor while type still holds its default 0, so setType(1)
        // counts as a change and draws the type 1 views.
        setType(1);
    }

    @Override
    public void onClick(View v) {
        // The type is flipped before the listener is called, so the listener reads the new type.
        init();
        super.onClick(v);
    }
}
