package com.bugtags.library.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Flushes pending data and then clears the cache, in that order, on every broadcast
        // received.
        CoreService.getInstance().flushPending();
        CoreService.getInstance().clearCache();
    }
}
