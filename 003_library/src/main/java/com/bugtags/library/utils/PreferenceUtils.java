/*
 * Both methods open the same private user-info SharedPreferences file; the editor's changes take
 * effect only after apply or commit.
 */
package com.bugtags.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static SharedPreferences.Editor getUserInfoEditor(Context context) {
        return context.getSharedPreferences("x-com.bugtags.library-UserInfo", Context.MODE_PRIVATE).edit();
    }


    public static SharedPreferences getUserInfoPrefs(Context context) {
        return context.getSharedPreferences("x-com.bugtags.library-UserInfo", Context.MODE_PRIVATE);
    }
}
