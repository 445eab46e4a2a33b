/*
 * Click handler that makes the fragment toggle its assignee row, opening or closing the member
 * list.
 */
package com.bugtags.library.fragment;

import android.view.View;

class AssigneeClickListener implements View.OnClickListener {

    final TagEditFragment fragment;

    AssigneeClickListener(TagEditFragment rw) {
        this.fragment = rw;
    }

    @Override
    public void onClick(View v) {
        fragment.onStateChanged(fragment.assigneeView);
    }
}
