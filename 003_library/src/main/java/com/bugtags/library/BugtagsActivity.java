package com.bugtags.library;

import android.os.Bundle;

import com.bugtags.library.fragment.WebViewFragment;
import com.bugtags.library.obfuscated.FragmentHostActivity;

/**
 * The library's screens. FragmentHostActivity opens the report (type 100, the default) or sign-in
 * (type 300) screen; type 200 opens the web page given as URL_KEY.
 */
public class BugtagsActivity extends FragmentHostActivity {
    private static final boolean DEBUG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch pushes the first screen; after recreation the restored fragments are
        // kept, so pushing again would stack a duplicate.
        if (savedInstanceState == null && getIntent() != null){
            int type = getIntent().getIntExtra("type", 100);
            if(type == 200) {
                WebViewFragment.openUrl(this, getIntent().getStringExtra(BugtagsService.URL_KEY));
            }
        }
    }
}
