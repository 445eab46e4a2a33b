/*
 * Row of priority buttons inflated from a layout. Each child of the picker layout becomes one
 * button labelled from the priority-name array, in the same order. A click maps the button's list
 * index to a priority, marks only that button selected and reports the priority to the listener.
 * The second button, priority 1, starts selected.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bugtags.library.R;

import java.util.ArrayList;

public class TagPriorityPickView extends
        RelativeLayout implements View.OnClickListener {
    private PriorityListener priorityListener;

    /**
     * 添加优先级变更监听器
     */
    public void setPriorityListener(PriorityListener l) {
        priorityListener = l;
    }

    public TagPriorityPickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private int priority = 1;
    private ArrayList<Button> buttons = new ArrayList<Button>();
    private String[] priorityNames;

    private void init() {
        // In the layout editor nothing is inflated, so the button list stays empty.
        if (isInEditMode()) {
            return;
        }

        View root = inflate(getContext(), R.layout.btg_view_priority_pick, this);
        LinearLayout innerLayout = (LinearLayout) root.findViewById(R.id.pickerLayout);
        priorityNames = this.getResources().getStringArray(R.array.btg_report_tag_priority_name);

        // Child i is labelled with name i, so every child must be a Button and the name array
        // needs at least as many entries as there are children.
        for (int i = 0; i < innerLayout.getChildCount(); i++) {
            Button button = (Button) innerLayout.getChildAt(i);
            button.setOnClickListener(this);
            button.setText(priorityNames[i]);
            buttons.add(button);
        }

        // Matches the default priority of 1, so the layout needs at least two buttons.
        selectButton(buttons.get(1));
    }

    private Button selectedButton;

    /**
     * 设置优先级, 合法值是 0-3
     */
    public void setPriority(int p) {
        // The current value and values outside the range are ignored, leaving the selection as it
        // is.
        if (priority == p || p < 0 || p > 3) {
            return;
        }
        priority = p;
        selectButton(buttons.get(p));
    }

    private void selectButton(Button selectedButton) {
        for (Button button : buttons) {
            button.setSelected(button == selectedButton);
        }
    }

    @Override
    public void onClick(View v) {
        selectedButton = (Button) v;
        // The button's index is its priority. Clicking the already-selected button changes
        // nothing, but the listener is still called with the current priority.
        setPriority(buttons.indexOf(v));
        if (priorityListener != null) {
            priorityListener.onPriorityChanged(this, priority);
        }
    }
}
