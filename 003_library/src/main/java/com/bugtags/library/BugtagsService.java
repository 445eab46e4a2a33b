package com.bugtags.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.fab.FabView;
import com.bugtags.library.obfuscated.ScreenUtils;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.utils.ShakeDetector;
import com.bugtags.library.utils.ShakeListener;

/**
 * Shows the floating button and turns start commands into button actions; it cannot be bound.
 */
public class BugtagsService extends Service implements ShakeListener{

    private static final boolean DEBUG = true;

    private int mEvent;
    private FabView mFab;
    public static final String START_TYPE_KEY = "start_type";
    public static final String URL_KEY = "url";
    public static final int START_TYPE_URL = 100;
    public static final int START_TYPE_RESUME = 1;
    public static final int START_TYPE_PAUSE = 2;
    public static final int START_TYPE_RESET = 3;
    public static final int START_TYPE_LOCK = 4;
    public static final int START_TYPE_UNLOCK = 5;

    @Override
    public void onCreate() {
        super.onCreate();
        mEvent = SdkConfig.getFabPosition();
        // 1: the button is shown on shake
        if (mEvent == 1) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            ShakeDetector detector = new ShakeDetector(this);
            detector.start(sensorManager);
        }

        mFab = new FabView(this, mEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size or orientation may have changed, so the config is refreshed before the
        // button lays itself out again.
        ScreenUtils.calculate(this);
        mFab.updateLayout();
        Logger.log(this, "config: " + newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(this, "onStartCommand");
        if (intent != null) {
            // A missing start type reads as 0, which matches no action below.
            int result = intent.getIntExtra(START_TYPE_KEY, 0);
            Logger.log(this, "start type is: " + result);
            // An avatar URL is applied in every mode, before the mode check.
            if (result == START_TYPE_URL && intent.getStringExtra("url") != null) {
                mFab.setAvatarUrl(intent.getStringExtra("url"));
            }

            // Mode 2 always accepts button commands; mode 1 accepts them only after a shake has
            // made the button visible. Other modes ignore them.
            if (mEvent == 2 || (mEvent == 1 && mFab.getVisible())) {
                switch (result) {
                    case START_TYPE_RESUME:
                        mFab.revealButtons();
                        break;
                    case START_TYPE_PAUSE:
                        mFab.hideButtons();
                        break;
                    case START_TYPE_RESET:
                        mFab.refresh();
                        break;
                    case START_TYPE_LOCK:
                        mFab.hide();
                        break;
                    case START_TYPE_UNLOCK:
                        mFab.show();
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void hearShake() {
       // Only reached in mode 1, the only mode that starts a detector.
       mFab.setVisible(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
