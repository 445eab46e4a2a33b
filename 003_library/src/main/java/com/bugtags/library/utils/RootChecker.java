package com.bugtags.library.utils;

import java.io.File;

/**
 * Tells whether the device is rooted, by the presence of an su binary in the usual places.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // Any one existing path counts as rooted; the file is not run or checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
