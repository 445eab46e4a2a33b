/*
 * Provides an empty onStart(configuration) that subclasses can override; on its own it does
 * nothing.
 */
package com.bugtags.library.obfuscated;

public class StartupHook {
    public void onStart(PlatformConfiguration configuration) {

    }
}
