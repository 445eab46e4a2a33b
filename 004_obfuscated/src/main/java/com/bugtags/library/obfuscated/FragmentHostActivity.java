package com.bugtags.library.obfuscated;

import com.bugtags.library.base.FragmentRecord;

import com.bugtags.library.base.FragmentHost;

import android.os.Bundle;
import android.view.MotionEvent;

import io.bugtags.ui.R;

/**
 * Hosts the reporting screens. The Intent extra "type" picks the first fragment, and the screen
 * closes itself when its fragment stack empties.
 */
public class FragmentHostActivity extends FragmentHost implements TouchDetector.TouchEventListener {
    protected boolean locationNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btg_activity);
        // The fragment is pushed only on a fresh create. After recreation the stack is restored
        // from saved state.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                // A missing "type" defaults to 100, the issue screen. Types other than 100 and 300
                // push nothing.
                int type = getIntent().getIntExtra("type", 100);
                if (type == 100) {
                    pushFragmentToPushStack(ReportFragment.class, getIntent().getExtras(),
                            false, 0);
                } else if (type == 300) {
                    pushFragmentToPushStack(LoginFragment.class, null, false, 0);

                }
            }

        }
        // The intent is kept on recreation, so locationNeeded is read from it on every create.
        if (getIntent() != null) {
            locationNeeded = getIntent().getBooleanExtra("location_needed", false);
        }
        // This runs on every create, including recreation, using whatever locationNeeded holds at
        // that point.
        PermissionRequester.requestPermissions(this, locationNeeded);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.onRequestPermissionsResult(locationNeeded, requestCode, permissions, grantResults);
    }

    @Override
    public void onStackEmpty(FragmentRecord packet) {
        super.onStackEmpty(packet);
        finish();
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.pushContainer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreService.getAgent().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreService.getAgent().onPause(this);
    }

    /**
     * The touch is reported to the core before normal dispatch, and dispatch itself is left
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CoreService.getAgent().onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
