/*
 * Edits one tag's description, type, priority and assignee, prefilled from a tag passed in the
 * arguments, and hands the result back when the fragment is popped. Taps on the type, priority and
 * assignee rows all go through onStateChanged, which keeps at most one row's attached panel open
 * at a time. Picking a priority or a member updates that row and then calls the same method. The
 * member list comes from LocationTracker config data and is shared with MemberListAdapter;
 * selection lives in each member's "x-client-member-check" flag, which this fragment writes and
 * the adapter reads.
 */
package com.bugtags.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bugtags.library.R;
import com.bugtags.library.base.FragmentRecord;
import com.bugtags.library.biz.ImageUrls;
import com.bugtags.library.biz.LocationTracker;
import com.bugtags.library.issue.Tag;
import com.bugtags.library.network.CachedHttp;
import io.bugtags.ui.view.HorizontalListView;
import com.bugtags.library.ui.report.PriorityListener;
import com.bugtags.library.ui.report.StateListener;
import com.bugtags.library.ui.report.TagAssigneeView;
import com.bugtags.library.ui.report.TagPriorityPickView;
import com.bugtags.library.ui.report.TagPriorityView;
import com.bugtags.library.ui.report.TagStateView;
import com.bugtags.library.ui.report.TagTypeView;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

public class TagEditFragment extends ServiceFragment implements
        PriorityListener, StateListener {

    private EditText descriptionText;
    private TagTypeView typeView;
    private TagPriorityView priorityView;
    private TagPriorityPickView priorityPickView;
    /**
     * Package visible because AssigneeClickListener passes it to onStateChanged.
     */
    TagAssigneeView assigneeView;
    /**
     * The row whose panel is open, or null when all panels are closed.
     */
    private TagStateView selectedTag;
    private HorizontalListView assigneeListView;
    private MemberListAdapter memberAdapter;

    private JsonObject members;

    /**
     * Set in initView before the adapter is created, since the adapter reads it for every row.
     */
    int memberIconSize;
    private int assigneeIconSize;

    @Override
    protected int getLayoutResId() {
        return R.layout.btg_fragment_tag_edit;
    }

    @Override
    protected void initView(ViewGroup layout, Bundle savedInstanceState) {

        memberIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_member_icon_size);
        assigneeIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);

        descriptionText = (EditText) layout.findViewById(R.id.desText);

        assigneeListView = (HorizontalListView) layout.findViewById(R.id.assigneeListView);

        typeView = (TagTypeView) layout.findViewById(R.id.typeView);


        typeView.setStateListener(this);

        priorityPickView = (TagPriorityPickView) layout.findViewById(R.id.priorityPickView);

        priorityPickView.setPriorityListener(this);

        priorityView = (TagPriorityView) layout.findViewById(R.id.priorityView);

        priorityView.setStateListener(this);

        // The picker becomes the panel that showSlave and hideSlave open and close for this row.
        priorityView.setSlaveView(priorityPickView);

        assigneeView = (TagAssigneeView) layout.findViewById(R.id.assigneeView);
        assigneeView.setLeftImageResource(R.drawable.btg_icon_account).setRightImageResource(R.drawable.btg_btn_arrow);
        assigneeView.setStateListener(this);
        assigneeView.setSlaveView(assigneeListView);

        layout.findViewById(R.id.finishButton).setOnClickListener(
                new FinishClickListener(this));

        layout.findViewById(R.id.cancelButton).setOnClickListener(
                new CancelClickListener(this));

        // "-1" means no assignee was carried over from an existing tag
        String assigneeId = "-1";

        Logger.debug(this, "data:" + args);

        if (args != null) {
            // Without a tag the form starts blank, and assigneeId stays "-1".
            Tag tag = args.getParcelable("tag");
            if (tag != null) {
                descriptionText.setText(tag.getDescription());
                typeView.setType(tag.getType());
                priorityView.setPriority(tag.getPriority());
                priorityPickView.setPriority(tag.getPriority());
                assigneeView.setAssignee(tag.getAssignee());
                assigneeId = tag.getAssignee();
            }
        }

        // When config data is null, no adapter is set, so no member can be picked from the list.
        members = LocationTracker.getInstance().getConfigData();

        if (members != null) {

            for (int i = 0; i < members.length(); i++) {

                JsonObject member = members.getItem(i);

                // Mark the member that should appear selected in the list
                if (!assigneeId.equals("-1")) {

                    // With a carried-over id, only a member with that id is checked. For example,
                    // assigneeId "7" checks the member whose "id" is "7" and clears the rest; the
                    // member's own "checked" field is ignored.
                    if (member.getString("id").equals(assigneeId)) {
                        member.put("x-client-member-check", true);

                        showAssignee(member);
                    } else {
                        member.put("x-client-member-check", false);
                    }
                } else {

                    // Otherwise the member's own "checked" field decides. If several members are
                    // checked, each one calls showAssignee and the last one fills the row.
                    if (member.getBoolean("checked")) {
                        member.put("x-client-member-check", true);
                        showAssignee(member);
                    } else {
                        member.put("x-client-member-check", false);
                    }
                }

            }

            memberAdapter = new MemberListAdapter(this, members);

            assigneeListView.setAdapter(memberAdapter);

            assigneeListView.setOnClickListener(new AssigneeClickListener(this));

            // The adapter itself handles item taps, routing them to selectMember.
            assigneeListView.setOnItemClickListener(memberAdapter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard using the description field's window token.
        InputMethodManager im = (InputMethodManager) getHost().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(descriptionText.getWindowToken(), 0);
    }

    final void onCancel() {
        navigator.popTopFragment();
    }

    final void submitReport() {

        Editable descriptionEditable = descriptionText.getText();
        String description = descriptionEditable.toString();
        // An empty description returns silently: nothing is sent and the form stays open.
        if (TextUtils.isEmpty(description)) {
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putInt("type", typeView.getType());

        bundle.putInt("priority", priorityView.getPriority());
        bundle.putString("assignee", assigneeView.getAssignee());
        bundle.putString("des", description);
        // The record wraps this fragment, the result bundle and containerId; popFragment receives
        // it with flags set to 200.
        FragmentRecord ad = FragmentRecord.create(this, null, bundle, containerId, false);
        ad.flags = 200;

        navigator.popFragment(ad);
    }

    @Override
    public void onStateChanged(TagStateView tve) {
        // The open panel is closed first, so a second tap on the same row leaves every panel
        // closed.
        if (selectedTag != null) {
            selectedTag.hideSlave();
        }

        // Selecting the already open view closes it
        if (selectedTag != tve) {
            selectedTag = tve;
            selectedTag.showSlave();
            // Only the type row leaves the keyboard up; opening the priority or assignee panel
            // hides it.
            if (selectedTag != typeView) {
                navigator.hideKeyboard();
            }
        } else {
            selectedTag = null;
        }
    }

    @Override
    public void onPriorityChanged(TagPriorityPickView pickView, int priority) {
        // Copies the picked value to the summary row. Calling onStateChanged with the priority row
        // then closes its picker when that row is the open one.
        priorityView.setPriority(priority);
        onStateChanged(priorityView);
    }

    @Override
    public void onResume() {
        // The floating button stays locked only while this screen is resumed; onPause unlocks it.
        lockFloatingButton();
        super.onResume();
    }

    @Override
    public void onPause() {
        unlockFloatingButton();
        super.onPause();
    }


    void selectMember(JsonObject element) {

        // members is non-null here, because the only caller is the adapter, which exists only when
        // members exist. Every member with the chosen id is checked and every other member is
        // cleared.
        for (int j = 0; j < members.length(); j++) {
            JsonObject jobj = members.getItem(j);

            boolean check = false;

            if (jobj.getString("id").equals(element.getString("id"))) {
                check = true;
            }


            jobj.put("x-client-member-check", check);
        }

        memberAdapter.notifyDataSetChanged();

        // Toggles the assignee row, which closes the member list when it is the open panel.
        onStateChanged(assigneeView);

        showAssignee(element);


    }


    /**
     * Fills the assignee row from a member. The avatar is loaded at the assignee icon size with
     * half of it as the radius, the nickname becomes the text, and the id becomes the value
     * submitReport sends.
     */
    private void showAssignee(JsonObject jobj) {

        CachedHttp.loadCircleImage(assigneeView.getLeftImage(), ImageUrls.formatSquareAvatarUrl(jobj.getString("avatar"), assigneeIconSize), assigneeIconSize / 2);

        assigneeView.setMiddleText(jobj.getString("nickname"));

        assigneeView.setAssignee(jobj.getString("id"));
    }
}
