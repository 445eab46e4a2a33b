package com.bugtags.library.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Flushes pending uploads and then refreshes the location, in that order, on every
        // broadcast received.
        CoreService.getAgent().flushUploads();
        CoreService.getAgent().refreshLocation();
    }
}
