/*
 * Asks on Android M and later for storage and, if wanted, location permissions, at most once, with
 * the flag stored in user-info preferences. When a location permission comes back granted, the
 * agent's location is refreshed. The flag is saved before the request goes out, so a denied or
 * dismissed dialog is never shown again.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.utils.PreferenceUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * In-memory copy of the saved request flag; prefsLoaded tells whether preferences have been
     * read yet in this process.
     */
    private static boolean permissionRequested;

    private static boolean prefsLoaded;

    public static void onRequestPermissionsResult(boolean locationEnabled, int requestCode, String[] permissions, int[] grantResults) {
        // 124 is the request code used by requestPermissions below; results for other codes are
        // ignored.
        if (requestCode == 124) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                // Refreshes once per granted location permission, so granting both coarse and fine
                // refreshes twice; nothing happens when locationEnabled is false.
                if(locationEnabled && ((permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && result == PackageManager.PERMISSION_GRANTED) ||
                        (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && result == PackageManager.PERMISSION_GRANTED))){
                    CoreService.getAgent().refreshLocation();
                }
            }
        }
    }

    public static void requestPermissions(Activity activity, boolean requestLocation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!prefsLoaded) {
                permissionRequested = PreferenceUtils.getUserInfoPrefs(activity).getBoolean("x-com.bugtags.library-permission-req", false);
                prefsLoaded = true;
            }
            if (!permissionRequested) {
                // Saved even when every permission is already held, so later calls never ask
                // again.
                PreferenceUtils.getUserInfoEditor(activity).putBoolean("x-com.bugtags.library-permission-req", true).commit();
                permissionRequested = true;
                List<String> permissions = new ArrayList<>();

                if (requestLocation) {
                    addIfMissing(activity, permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
                    addIfMissing(activity, permissions, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                addIfMissing(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
                addIfMissing(activity, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // With nothing missing, no dialog appears.
                if (permissions.size() > 0) {
                    activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 124);
                }
            }
        }
    }

    private static void addIfMissing(Activity activity, List<String> reqPermissions, String permission) {
        // Activity.checkSelfPermission only exists from M, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(permission);
            }
        }
    }
}
