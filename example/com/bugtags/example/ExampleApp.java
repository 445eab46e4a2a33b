package com.bugtags.example;

import android.app.Application;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.obfuscated.ApiHost;
import com.bugtags.library.obfuscated.BugtagsCore;

import java.io.IOException;

/**
 * The example host app: starts the library when the app starts, against the tracker whose host
 * the "tracker.host" setting names.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set ahead of install; without the "tracker.host" property the host is null.
        BugtagsCore.serverConfig = new ApiHost(System.getProperty("tracker.host"), "local");
        BugtagsOptions options = new BugtagsOptions.Builder()
                .trackingCrashLog(true)
                .trackingUserSteps(true)
                .build();
        try {
            BugtagsCore.install(this, "example-app-key", 2, options);
        } catch (IOException e) {
            // A failed start stops the app instead of running without the library.
            throw new IllegalStateException(e);
        }
    }
}
