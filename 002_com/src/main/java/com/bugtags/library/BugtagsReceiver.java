package com.bugtags.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.obfuscated.BugtagsCore;

/**
 * Every broadcast goes to the core singleton whatever its action or extras, so intent filtering
 * must happen in the manifest.
 */
public class BugtagsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BugtagsCore.getInstance().handleBroadcast();
    }
}
