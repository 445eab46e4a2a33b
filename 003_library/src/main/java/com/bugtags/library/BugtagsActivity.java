package com.bugtags.library;

import android.os.Bundle;

import com.bugtags.library.activity.BaseActivity;
import com.bugtags.library.base.FragmentRecord;
import com.bugtags.library.fragment.LoginFragment;
import com.bugtags.library.fragment.ReportFragment;
import com.bugtags.library.fragment.WebViewFragment;

public class BugtagsActivity extends BaseActivity{
    private static final boolean DEBUG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btg_activity);

        // Only a fresh launch pushes the first screen; after recreation the restored fragments are
        // kept, so pushing again would stack a duplicate. A missing "type" extra counts as 100,
        // the report screen.
        if (savedInstanceState == null && getIntent() != null){
            int type = getIntent().getIntExtra("type", 100);
            if (type == 100) {
                pushFragmentToPushStack(ReportFragment.class, getIntent().getExtras(), false, 0);
            }else if(type == 200) {
                WebViewFragment.openUrl(this, getIntent().getStringExtra(BugtagsService.URL_KEY));
            }else if(type == 300) {
                pushFragmentToPushStack(LoginFragment.class, null, false, 0);
            }
        }
    }

    @Override
    public void onStackEmpty(FragmentRecord old) {
        super.onStackEmpty(old);
        finish();
    }
}
