/*
 * Inflates a row of buttons, labels each from the priority name array, and tracks which one is
 * selected. A button's position in the row is its priority value. A click turns that position into
 * a priority through setPriority, which updates the selection, and then the listener is told the
 * current priority.
 */
package io.bugtags.ui.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.bugtags.ui.R;

import java.util.ArrayList;

public class TagPriorityPickView extends RelativeLayout implements View.OnClickListener {

    private ArrayList<Button> buttons = new ArrayList<>();
    private Button selectedButton;
    /**
     * Defaults to 1, which matches the second button that init selects.
     */
    private int priority = 1;
    private String[] priorityNames;
    private PriorityListener priorityListener;

    public void setPriorityListener(PriorityListener priorityListener) {
        this.priorityListener = priorityListener;
    }

    public interface PriorityListener {
        void onPriorityChanged(TagPriorityPickView pickView, int priority);
    }

    public TagPriorityPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        View view = inflate(getContext(), R.layout.btg_view_priority_pick, this);
        LinearLayout pickerLayout = (LinearLayout) view.findViewById(R.id.pickerLayout);
        priorityNames = getResources().getStringArray(R.array.btg_report_tag_priority_name);

        Button button;
        // The name array needs at least as many entries as the picker has children, and every
        // child must be a Button.
        for (int i = 0; i < pickerLayout.getChildCount(); ++i) {
            button = (Button) pickerLayout.getChildAt(i);
            button.setOnClickListener(this);
            button.setText(priorityNames[i]);
            buttons.add(button);
        }
        // Calls selectButton directly because setPriority(1) would return early, since priority is
        // already 1.
        selectButton(buttons.get(1));
    }

    public void setPriority(int priority) {
        if (this.priority == priority) {
            return;
        }
        // Values outside 0 to 3 are ignored and the current selection stays.
        if (0 > priority || priority > 3) {
            return;
        }
        this.priority = priority;
        selectButton(buttons.get(priority));
    }

    private void selectButton(Button button) {
        for (Button btn : buttons) {
            // Only the given button ends up selected; a button not in the list leaves none
            // selected.
            btn.setSelected(btn == button);
        }
    }

    @Override
    public void onClick(View v) {
        selectedButton = (Button) v;
        // A button missing from the list gives indexOf -1, which the range check rejects. The
        // listener still fires when the same button is clicked again, so it can receive an
        // unchanged priority.
        setPriority(buttons.indexOf(selectedButton));
        if (priorityListener != null) {
            priorityListener.onPriorityChanged(TagPriorityPickView.this, priority);
        }
    }
}
