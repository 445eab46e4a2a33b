/*
 * Keeps a single process-wide map of string pairs that the app attaches to reports. The static
 * put, remove, clear and getAll all go through a lazily created instance. onCreate wipes the map
 * whenever that instance is notified of a new activity.
 */
package com.bugtags.library.issue.log;

import android.app.Activity;

import com.bugtags.library.hock.ActivityListener;

import java.util.HashMap;

public class ExtraDataStore implements ActivityListener {
    private static ExtraDataStore instance;
    private HashMap data = new HashMap();
    
    private ExtraDataStore() {
    }
    
    public synchronized static ExtraDataStore getInstance() {
        if (instance == null) {
            instance = new ExtraDataStore();
        }
        
        return instance;
    }
    
    public static void put(String key, String value) {
        try {
            // Any exception from the map is printed and swallowed, so callers never see a failure.
            getInstance().data.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void remove(String key) {
        try {
            getInstance().data.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void clear() {
        getInstance().data.clear();
    }
    
    public static HashMap getAll() {
        // Returns the map itself, so a holder sees later put and remove calls.
        return getInstance().data;
    }

    @Override
    public void onCreate(Activity activity) {
        // Each created activity clears all extra data, including data set by the previous screen.
        data.clear();
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
