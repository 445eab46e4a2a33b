/*
 * Gives the platform an unbound started service whose work all happens in the delegate. onCreate
 * builds the handler before any other callback can reach it. Each later lifecycle call is then
 * relayed after the base call, except onStartCommand, which has no base call here.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Forwards the service lifecycle to a ServiceCommandHandler made in onCreate. The service does not
 * support binding.
 */
public class DelegatingService extends Service {
    protected ServiceCommandHandler serviceDelegate;

    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceDelegate = new ServiceCommandHandler(this);
        this.serviceDelegate.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delegate is never null here, because the system always runs onCreate before any
        // other callback.
        this.serviceDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.serviceDelegate.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service on its own. The next startService call recreates it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.serviceDelegate.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
