/*
 * Builds a trail of user steps (activity resumes, pauses and view clicks) and renders it as text
 * through getSteps. onResume records the current activity, and later clicks and pauses are
 * attributed to it. Activities that implement TouchDetector.TouchEventListener are skipped. Clicks
 * and getSteps go through the static instance while resume and pause use this object's own fields,
 * so they share one list only when the registered listener is getInstance().
 */
package com.bugtags.library.issue.log;

import android.app.Activity;
import android.view.View;

import com.bugtags.library.obfuscated.TouchDetector;
import com.bugtags.library.biz.OnViewClickListener;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.hock.ActivityListener;

import java.util.ArrayList;

public class UserStepTracker implements OnViewClickListener, ActivityListener {
    /**
     * Holds UserActionEvent objects in the order they were added; only clearEvents empties it.
     */
    private ArrayList events = new ArrayList();
    private Activity currentActivity;
    private static UserStepTracker instance;
    
    private UserStepTracker() {
        
    }
    
    public synchronized static UserStepTracker getInstance() {
        if (instance == null) {
            instance = new UserStepTracker();
        }
        
        return instance;
    }
    
    public static void clearEvents() {
        getInstance().events.clear();
    }

    private static void addEvent(UserActionEvent event) {
        getInstance().events.add(event);
    }

    @Override
    public void onViewClicked(View view) {
        // Clicks are recorded only when SdkConfig.getCrashReporting() returns true; resume and
        // pause have no such check.
        if (!SdkConfig.getCrashReporting()) {
            return;
        }
        
        if (getInstance().currentActivity == null
                 || isIgnored(getInstance().currentActivity)) {
            return;
        }

        UserActionEvent event = new UserActionEvent();
        event.setTime(System.currentTimeMillis());
        event.setType("tap");
        event.setEvent("click");
        event.setActivity(getInstance().currentActivity.getClass().getName());
        if (view != null) {
            String id = "";
            try {
                // Ids of zero or below, such as View.NO_ID, skip the lookup, and a failed lookup
                // is only printed; either way the id stays "" and the line shows "ViewId:()".
                if (view.getId() > 0) {
                    id = getInstance().currentActivity.getResources().getResourceEntryName(view.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            event.setViewId(id);
            event.setViewType(view.getClass().getName());
        }
        addEvent(event);

    }
    
    private boolean isIgnored(Activity activity) {
        // ignore the SDK's own activities
        return (activity instanceof TouchDetector.TouchEventListener);
    }

    /**
     * Locks on the class while rendering; addEvent, onPause and onResume don't take that lock.
     */
    public synchronized static String getSteps() {
        
        StringBuilder s = new StringBuilder();
        
        ArrayList<UserActionEvent> steps = getInstance().events;
        for (UserActionEvent event : steps) {
            event.appendTo(s);
            s.append("\n");
        }
        
        return s.toString();
    }
    

    @Override
    public void onCreate(Activity activity) {
    }


    @Override
    public void onPause(Activity activity) {
        // Uses the activity from the last onResume, not the argument; a pause before any resume
        // records nothing.
        if (currentActivity == null) {
            return;
        }
        if (!isIgnored(currentActivity)) {
            // add activity pause event
            UserActionEvent event = new UserActionEvent();
            event.setType("pause")
                    .setActivity(currentActivity.getClass().getName())
                    .setTime(System.currentTimeMillis());
            events.add(event);
        }
    }


    @Override
    public void onResume(Activity activity) {
        // The current activity is replaced even when it is ignored, so clicks in an ignored
        // activity are dropped by the check in onViewClicked.
        currentActivity = activity;

        if (!isIgnored(currentActivity)) {
            UserActionEvent event = new UserActionEvent();
            event.setType("resume")
                    .setActivity(currentActivity.getClass().getName())
                    .setTime(System.currentTimeMillis());
            events.add(event);
        }
    }


    @Override
    public void onDestroy(Activity activity) {
    }
}
