/*
 * A broadcast receiver that, for every broadcast it receives regardless of the intent, asks the
 * core service's agent to flush pending uploads.
 */
package com.bugtags.library;

import com.bugtags.library.obfuscated.CoreService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class BugtagsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CoreService.getAgent().flushUploads();
    }
}
