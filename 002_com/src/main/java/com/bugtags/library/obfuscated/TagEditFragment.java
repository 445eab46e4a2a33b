/*
 * Edits one tag's description, type, priority and assignee, and hands them back to the previous
 * page. initViews binds the views, fills them from the "tag" Annotation in args, and marks each
 * cached member with a client-side check flag, using the annotation's assignee or else each
 * member's own checked flag. Type, priority and assignee views open their attached views through
 * onStateChanged, which keeps at most one of them open. submit pops the page with a result
 * PageEvent carrying the chosen values; cancel pops without a result.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.ui.report.TagStateView;

import com.bugtags.library.ui.report.StateListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.bugtags.ui.R;
import io.bugtags.ui.view.HorizontalListView;
import io.bugtags.ui.view.report.TagAssigneeView;
import io.bugtags.ui.view.report.TagPriorityPickView;
import io.bugtags.ui.view.report.TagPriorityView;
import io.bugtags.ui.view.report.TagTypeView;
import io.bugtags.ui.view.rounded.CircleImageView;

public class TagEditFragment extends BaseProgressFragment implements StateListener,
        TagPriorityPickView.PriorityListener {
    private EditText descriptionEdit;
    private TagAssigneeView assigneeView;
    private TagPriorityView priorityView;
    private TagTypeView typeView;
    private TagPriorityPickView priorityPickView;
    private HorizontalListView assigneeListView;
    /**
     * The member list is shared with memberAdapter. The x-client-member-check key written into its
     * entries drives both the row check marks and selectMember.
     */
    private JsonWrapper members;
    private int memberIconSize;
    private int assigneeIconSize;
    /**
     * Holds the state view whose attached view is currently shown, or null when none is open.
     */
    private TagStateView currentPopup;
    private TagMemberAdapter memberAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_tag_edit;
    }

    @Override
    protected void initViews(ViewGroup rootView, Bundle savedInstanceState) {
        // Pixel sizes passed to ImageUrlBuilder with each avatar: one for the member list rows,
        // one for the assignee header.
        memberIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_member_icon_size);
        assigneeIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);

        descriptionEdit = (EditText) rootView.findViewById(R.id.desText);
        assigneeListView = (HorizontalListView) rootView.findViewById(R.id.assigneeListView);
        typeView = (TagTypeView) rootView.findViewById(R.id.typeView);
        typeView.setStateListener(this);

        priorityPickView = (TagPriorityPickView) rootView.findViewById(R.id.priorityPickView);
        priorityPickView.setPriorityListener(this);

        priorityView = (TagPriorityView) rootView.findViewById(R.id.priorityView);
        priorityView.setStateListener(this);
        // The priority view opens the pick view. Picks made there come back through
        // onPriorityChanged.
        priorityView.setSlaveView(priorityPickView);

        assigneeView = (TagAssigneeView) rootView.findViewById(R.id.assigneeView);
        assigneeView.setLeftImageResource(R.drawable.btg_icon_account).setRightImageResource(R.drawable.btg_btn_arrow_down);
        assigneeView.setStateListener(this);
        assigneeView.setSlaveView(assigneeListView);

        rootView.findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        rootView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // "-1" marks that no annotation supplied an assignee, so the loop below falls back to each
        // member's own checked flag.
        String assignee = "-1";
        Logger.log("data:", args);
        if (null != args) {
            Annotation annotation = args.getParcelable("tag");
            if (null != annotation) {
                descriptionEdit.setText(annotation.getDescription());
                typeView.setType(annotation.getType());
                priorityView.setPriority(annotation.getPriority());
                priorityPickView.setPriority(annotation.getPriority());
                assigneeView.setAssignee(annotation.getAssignee());
                assignee = annotation.getAssignee();
            }
        }

        members = UserCache.getInstance().getMembersInfo();

        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                JsonWrapper member = members.childAt(i);


                // Only matching members get the flag and are shown. If more than one matches, each
                // calls showAssignee, and the last one stays in assigneeView.
                if (!assignee.equals("-1")) {
                    if (member.optString("id").equals(assignee)) {
                        member.put("x-client-member-check", true);
                        showAssignee(member);
                    } else
                        member.put("x-client-member-check", false);
                } else {
                    if (member.optBoolean("checked")) {
                        member.put("x-client-member-check", true);
                        showAssignee(member);
                    } else
                        member.put("x-client-member-check", false);
                }
            }

            memberAdapter = new TagMemberAdapter(members);
            assigneeListView.setAdapter(memberAdapter);
            // Passing assigneeView to onStateChanged closes the list when it is the open view, and
            // opens it otherwise.
            assigneeListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStateChanged(assigneeView);
                }
            });
            assigneeListView.setOnItemClickListener(memberAdapter);

            // A lone member whose id reads as 0 hides the assignee row. INVISIBLE keeps the row's
            // space in the layout.
            if (members.length() == 1 && members.childAt(0).optInt("id") == 0)
                assigneeView.setVisibility(View.INVISIBLE);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getHostActivity returns null once the fragment is detached, so the keyboard is hidden
        // only while an activity is still present. The window token is taken from descriptionEdit.
        if (null != getHostActivity()) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
        }
    }

    private void onCancel() {
        navigator.popTopFragment();
    }

    private void submit() {
        String des = descriptionEdit.getText().toString();

        // Empty text, or text of only spaces, leaves the page open and returns nothing. The trim
        // check is needed because isEmpty accepts spaces.
        if(TextUtils.isEmpty(des))
            return;

        if(des.trim().length() == 0)
            return;

        Bundle bundle = new Bundle();
        bundle.putInt("type", typeView.getType());
        bundle.putInt("priority", priorityView.getPriority());
        bundle.putString("assignee", assigneeView.getAssignee());
        bundle.putString("des", des);

        // toClass is null because this is a pop. requestCode is the one received in takeRequest,
        // so the receiving page can match the result.
        PageEvent pageEvent = PageEvent.create(this, null, bundle, requestCode, false);
        pageEvent.resultCode = 200;
        navigator.popTopFragment(pageEvent);
    }

    @Override
    public void onStateChanged(TagStateView sourceView) {
        // The current view is always hidden first. Tapping the same view again leaves nothing
        // open; a different view becomes the open one. Example: typeView is open and priorityView
        // is tapped, so the type view hides, the priority picker shows and the keyboard is hidden.
        // The keyboard is kept only when typeView opens.
        if(currentPopup != null)
            currentPopup.hideSlave();

        if(currentPopup != sourceView) {
            currentPopup = sourceView;
            currentPopup.showSlave();
            if (currentPopup != typeView)
                navigator.hideKeyboardForCurrentFocus();
        } else {
            currentPopup = null;
        }
    }

    @Override
    public void onPriorityChanged(TagPriorityPickView view, int priority) {
        // Updates the shown priority, then passes priorityView to onStateChanged, which closes the
        // pick view when it is the open one.
        priorityView.setPriority(priority);
        onStateChanged(priorityView);
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class MemberViewHolder {
        CircleImageView iconImage;
        ImageView checkedImage;
        TextView nameText;

        private MemberViewHolder() {}
    }

    class TagMemberAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        private JsonWrapper members;

        TagMemberAdapter(JsonWrapper members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            // A null members list gives an empty list instead of an exception.
            return members == null ? 0 : members.length();
        }

        @Override
        public Object getItem(int i) {
            return getMember(i);
        }

        public JsonWrapper getMember(int i) {
            return members == null ? null : members.childAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            JsonWrapper member = getMember(i);

            MemberViewHolder viewHolder;

            // A null convertView means a new row is inflated and its holder stored as the tag.
            // Otherwise the holder of the recycled row is reused.
            if (null == view) {
                view = View.inflate(getHostActivity(), R.layout.btg_view_member, null);
                viewHolder = new MemberViewHolder();
                viewHolder.iconImage = (CircleImageView) view.findViewById(R.id.iconImage);
                viewHolder.checkedImage = (ImageView) view.findViewById(R.id.checkedImage);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);

                view.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) view.getTag();
            }

            viewHolder.nameText.setText(member.optString("nickname"));

            // INVISIBLE rather than GONE keeps the check mark's space in the row for unchecked
            // members.
            viewHolder.checkedImage.setVisibility(member.optBoolean("x-client-member-check") ? View.VISIBLE : View.INVISIBLE);

            ImageLoader.loadImage(viewHolder.iconImage, ImageUrlBuilder.getImageUrl(member.optString("avatar"), memberIconSize));
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            JsonWrapper member = getMember(i);
            // The position indexes the same members list that the adapter shows.
            selectMember(member);
        }
    }

    private void selectMember(JsonWrapper member) {
        // Sets the flag only on entries whose id string equals the chosen member's id and clears
        // it on every other entry. It then redraws the rows, toggles the assignee list through
        // onStateChanged and shows the choice in the header.
        for (int i = 0; i < members.length(); i++) {
            JsonWrapper childAt = members.childAt(i);

            childAt.put("x-client-member-check", childAt.optString("id").equals(member.optString("id")));
        }

        memberAdapter.notifyDataSetChanged();
        onStateChanged(assigneeView);
        showAssignee(member);
    }

    private void showAssignee(JsonWrapper member) {
        // Sets the header avatar, name and assignee id. submit later reads that id back through
        // getAssignee.
        ImageLoader.loadImage(assigneeView.getLeftImage(), ImageUrlBuilder.getImageUrl(member.optString("avatar"), assigneeIconSize));
        assigneeView.setMiddleText(member.optString("nickname"));
        assigneeView.setAssignee(member.optString("id"));
    }

    @Override
    public void onResume() {
        super.onResume();
        showStatus4();
    }

    @Override
    public void onPause() {
        super.onPause();
        showStatus5();
    }
}
