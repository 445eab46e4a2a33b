/*
 * A guide screen for the fragment stack: it names the guide layout as its content and, in
 * initView, wires the OK button to a GuideCloseListener holding this fragment.
 */
package com.bugtags.library.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bugtags.library.R;
import com.bugtags.library.base.BaseFragment;

public class GuideFragment extends BaseFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.btg_fragment_guide;
    }

    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        contentView.findViewById(R.id.okButton).setOnClickListener(new GuideCloseListener(this));
    }
}
