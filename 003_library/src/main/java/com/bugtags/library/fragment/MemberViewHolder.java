/*
 * Holds the three child views of one member row, cached in the row's tag for reuse.
 */
package com.bugtags.library.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import io.bugtags.ui.view.rounded.CircleImageView;

class MemberViewHolder {
    final TagEditFragment fragment;

    MemberViewHolder(TagEditFragment fragment) {
        this.fragment = fragment;
    }

    TextView nameText;
    ImageView checkedImage;
    CircleImageView avatarImage;
}
