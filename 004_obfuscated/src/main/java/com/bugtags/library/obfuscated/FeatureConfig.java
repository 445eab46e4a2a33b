/*
 * Holds two flags, both false until set; PlatformServiceLauncher reads the capture-plus flag only
 * in onStart, so changing it later has no effect there.
 */
package com.bugtags.library.obfuscated;

public class FeatureConfig {
    private boolean userSignInEnabled;
    private boolean capturePlusEnabled;

    public void setEnableCapturePlus(boolean enable) {
        this.capturePlusEnabled = enable;
    }

    public boolean isEnableCapturePlus() {
        return this.capturePlusEnabled;
    }

    public void setEnableUserSignIn(boolean userSignInEnabled) {
        this.userSignInEnabled = userSignInEnabled;
    }

    public boolean isEnableUserSignIn() {
        return userSignInEnabled;
    }
}
