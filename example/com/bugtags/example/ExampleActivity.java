package com.bugtags.example;

import android.app.Activity;
import android.view.MotionEvent;

import com.bugtags.library.obfuscated.CoreService;

/**
 * The example host app's screen: it hands its resume, pause and touches to the library.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Called after super, so the library sees the activity already resumed.
        CoreService.getAgent().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreService.getAgent().onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handed over before super, so the library sees every touch, even ones a view consumes.
        CoreService.getAgent().onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }
}
