package io.bugtags.platform.nat;

/**
 * Stand-in for the native plugin verification, whose library cannot be had. It is a licence-like
 * check, so this stand-in refuses every plugin identifier.
 */
public class NativePluginMgr {
    public static boolean verifyId(String pluginId) {
        return false;
    }
}
