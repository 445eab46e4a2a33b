/*
 * Keeps a static cache root that init sets; getRoot, and every folder getter through CacheDir,
 * throws a RuntimeException before that.
 */
package com.bugtags.library.utils;

import android.content.Context;

public class CacheManager {
    private static String cacheRoot;

    public static void init(Context context) {
        // If the app cache dir is /x/cache, the root becomes /x/cache/bugtags and IMG resolves to
        // /x/cache/bugtags/img.
        CacheManager.cacheRoot = String.format("%s/%s", context.getCacheDir().getAbsolutePath(),
                "bugtags");
    }

    public static String getImgDir() {
        return CacheDir.IMG.getPath();
    }

    public static String getApiDir() {
        return CacheDir.API.getPath();
    }

    public static String getIssueDir() {
        return CacheDir.ISSUE.getPath();
    }

    public static String getCaptureDir() {
        return CacheDir.CAPTURE.getPath();
    }

    public static String getRoot() {
        if (cacheRoot == null) {
            throw new RuntimeException("CacheManager should be init before usage:");
        }
        return cacheRoot;
    }
}
