/*
 * An Android started service that hands configuration changes, start commands and destruction to a
 * ServiceCommandHandler built in onCreate, so onCreate must run before the other callbacks that
 * dereference it.
 */
package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.bugtags.library.obfuscated.ServiceCommandHandler;

public class BugtagsService extends Service {
    public static final String START_TYPE_KEY = "start_type";
    public static final String URL_KEY = "url";
    public static final int START_TYPE_URL = 100;
    public static final int START_TYPE_RESUME = 1;
    public static final int START_TYPE_PAUSE = 2;
    public static final int START_TYPE_RESET = 3;
    public static final int START_TYPE_LOCK = 4;
    public static final int START_TYPE_UNLOCK = 5;

    private ServiceCommandHandler mServiceDelegate;

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceDelegate = new ServiceCommandHandler(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mServiceDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service, so bind requests get no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The delegate's return value becomes the restart policy reported to the system.
        return mServiceDelegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the framework's own onDestroy runs.
        mServiceDelegate.onDestroy();
        super.onDestroy();
    }
}
