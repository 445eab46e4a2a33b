/*
 * Checks the manifest's requested permissions for an exact name; it says nothing about whether a
 * runtime permission has been granted.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Whether the app's manifest declares a permission.
 */
public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, which counts as not
            // declared.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
