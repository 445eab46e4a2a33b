/*
 * Shows the guide layout. Its OK button pops the top fragment off the navigator, which closes this
 * guide.
 */
package com.bugtags.library.obfuscated;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.bugtags.ui.R;

public class GuideFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_guide;
    }

    @Override
    protected void initViews(ViewGroup rootView, Bundle savedInstanceState) {
        View okButton = rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.popTopFragment();
            }
        });
    }
}
