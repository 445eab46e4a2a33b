/*
 * Two static helpers. One reads a system build property through Build's non-public getString by
 * reflection. The other reads the current process name from /proc.
 */
package com.bugtags.library.obfuscated;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

public class BuildUtils {

    public static String getBuildString(String s, String defaultValue) {
        try {
            Method method = Build.class.getDeclaredMethod("getString", String.class);
            method.setAccessible(true);
            // Any failure returns defaultValue, including a missing method or a null result
            // reaching toString.
            return method.invoke(null, s).toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }
    /**
     * 获取当前进程名
     * @return 进程名
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine();
            mBufferedReader.close();
            // cmdline pads the name with NUL characters, and trim() strips trailing ones because
            // it removes every character up to U+0020. An empty or unreadable file returns null.
            processName = processName.trim();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
