/*
 * Receives the two actions registered by the controller's constructor and dispatches them. The
 * report action opens the screenshot page; the portal action starts the logout flow.
 */
package com.bugtags.library.fab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.obfuscated.Logger;

class FabActionReceiver extends BroadcastReceiver {

    final BugtagsFabController manager;

    FabActionReceiver(BugtagsFabController manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(this, "receive");
        // A null intent, or any other action, is logged and otherwise ignored.
        if (intent != null) {
            String action = intent.getAction();
                // The action strings are read from SdkConfig on every call, the same source the
                // filter was built from.
                if (SdkConfig.getReportAction().equals(action)) {
                    manager.openScreenshotPage();
                } else if (SdkConfig.getPortalAction().equals(action)) {
                    manager.handleLogoutRequest();
                }
        }
    }
    
}
