/*
 * Feeds the shared member JSON list to the assignee strip, drawing each member's nickname, avatar
 * and check mark, and passes item taps to the fragment's selectMember. The adapter holds the same
 * JsonObject the fragment edits, so the fragment rewrites the check flags in place and then calls
 * notifyDataSetChanged to redraw the rows.
 */
package com.bugtags.library.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.R;
import com.bugtags.library.biz.ImageUrls;
import com.bugtags.library.network.CachedHttp;
import io.bugtags.ui.view.rounded.CircleImageView;
import com.bugtags.library.utils.JsonObject;

class MemberListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    final TagEditFragment fragment;

    private JsonObject members;

    public MemberListAdapter(TagEditFragment fragment, JsonObject members) {
        this.fragment = fragment;
        this.members = members;
    }

    @Override
    public int getCount() {

        // A null member list shows as zero rows instead of failing.
        return members == null ? 0 : members.length();

    }

    @Override
    public Object getItem(int position) {

        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JsonObject member = getMember(position);

        MemberViewHolder holder;

        // Only a fresh row is inflated and given a holder. A recycled row reuses the holder stored
        // in its tag, so findViewById runs once per row view.
        if (convertView == null) {

            convertView = View.inflate(fragment.getHost(), R.layout.btg_view_member, null);

            holder = new MemberViewHolder(fragment);

            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.iconImage);

            holder.checkedImage = (ImageView) convertView.findViewById(R.id.checkedImage);

            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);

            convertView.setTag(holder);
        } else {

            holder = (MemberViewHolder) convertView.getTag();
        }


        holder.nameText.setText(member.getString("nickname"));

        // The fragment sets this flag on every member before the list draws, and again on each
        // selection.
        holder.checkedImage.setVisibility(member.getBoolean("x-client-member-check") ? View.VISIBLE : View.INVISIBLE);

        // The avatar URL is requested at the member icon size, and half of that size is passed as
        // the circle radius. For example, a 48 px icon gives a 24 px radius.
        CachedHttp.loadCircleImage(holder.avatarImage, ImageUrls.formatSquareAvatarUrl(member.getString("avatar"), fragment.memberIconSize), fragment.memberIconSize / 2);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject member = getMember(position);
        fragment.selectMember(member);
    }

    public JsonObject getMember(int position) {
        // Returns null when there is no list, matching getCount's zero.
        return members == null ? null : members.getItem(position);
    }
}
