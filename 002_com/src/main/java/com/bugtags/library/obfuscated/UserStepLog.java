/*
 * Records the user's path through the app as ActionEvents: taps on views, and the resume and pause
 * of activities and fragments. Each event is kept in a BoundedList built with 1000 and, when a
 * listener is set, is also sent at once as one formatted line. get renders the stored events as
 * text. Taps are only recorded after an activity has been resumed, since each tap is named against
 * the last resumed activity.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.ref.WeakReference;

public class UserStepLog implements TouchDetector.ViewTapListener, LogSource {

    private final BoundedList<ActionEvent> events = new BoundedList<>(1000);
    private LogListener logDispatcher;
    /**
     * Weak so the last resumed activity can still be garbage collected; a tap that arrives after
     * it is collected is ignored.
     */
    private WeakReference<Activity> activityRef;

    public UserStepLog() {
    }

    public void setLogDispatcher(LogListener logDispatcher) {
        this.logDispatcher = logDispatcher;
    }

    @Override
    public int type() {
        return 1;
    }

    public void clear() {
        clearEvents();
    }

    public String get() {
        return buildText();
    }

    @Override
    public void onViewTapped(View view) {
        // Skipped when no activity has been resumed yet, or when that activity implements
        // TouchDetector.TouchEventListener. Also skipped when the view carries the floating button
        // tag.
        if (activityRef != null && activityRef.get() != null && !isExcluded(activityRef.get()) && !isFabView(view)) {
            Activity activity = activityRef.get();
            String targetId = "@null";
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setTimestamp(System.currentTimeMillis());
            actionEvent.setAction("tap");
            actionEvent.setEvent("click");
            actionEvent.setTarget(activity.getClass().getName());
            // A positive view id is turned into its resource entry name, such as "btn_ok". A
            // non-positive id, or a lookup that throws, gives text such as "resource ID=-1". A
            // null view leaves ViewId unset, so the line ends in " View".
            if (view != null) {
                try {
                    if (view.getId() > 0) {
                        targetId = activity.getResources().getResourceEntryName(view.getId());
                    } else {
                        targetId = String.format("resource ID=%d", view.getId());
                    }

                } catch (Exception ex) {
                    try {
                        targetId = String.format("resource ID=%d", view.getId());
                    } catch (Exception formatEx) {
                        formatEx.printStackTrace();
                    }
                }


                actionEvent.setViewId(targetId);
                actionEvent.setViewType(view.getClass().getName());
            }

            addEvent(actionEvent);
        }
    }

    public void onActivityPaused(Activity activity) {
        String targetName = activity.getClass().getName();
        if (!isExcluded(activity)) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction("pause")
                    .setTarget(targetName)
                    .setTimestamp(System.currentTimeMillis());

            addEvent(actionEvent);
        }
    }

    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);
        String targetName = activity.getClass().getName();
        String action = "resume";
        if (isExcluded(activity)) {
            targetName = "@bugtags";
            action = "bugtags";
        }

        ActionEvent activityEvent = new ActionEvent();
        activityEvent.setAction(action)
                .setTarget(targetName)
                .setTimestamp(System.currentTimeMillis());
        addEvent(activityEvent);
    }

    /**
     * Activities and fragments implementing TouchDetector.TouchEventListener are excluded: their
     * pauses, their fragment events and taps inside them are not recorded.
     */
    private boolean isExcluded(Object object) {
        return object instanceof TouchDetector.TouchEventListener;
    }

    private boolean isFabView(View view) {
        return view != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(view.getTag());
    }

    private void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /**
     * The event is stored under the list's lock but dispatched after the lock is released, so the
     * listener runs without holding it.
     */
    void addEvent(ActionEvent event) {
        synchronized (events) {
            events.add(event);
        }

        dispatchEvent(event);
    }

    protected void dispatchEvent(ActionEvent event) {
        if (logDispatcher != null) {
            StringBuilder builder = new StringBuilder();
            event.appendTo(builder);
            logDispatcher.onLog(this, builder.toString());
        }
    }

    /**
     * Unlike BugtagsLog.get, every event here is followed by "\n", the last one included; an empty
     * list gives "".
     */
    private String buildText() {
        String text;
        synchronized (events) {
            StringBuilder builder = new StringBuilder();

            for (ActionEvent evt : events) {
                evt.appendTo(builder);
                builder.append("\n");
            }

            text = builder.toString();
        }

        return text;
    }

    public void onFragmentResumed(Fragment fragment) {
        String targetName = fragment.getClass().getName();
        String action = "resume";
        if (!isExcluded(fragment)) {
            ActionEvent activityEvent = new ActionEvent();
            activityEvent.setAction(action)
                    .setTarget(targetName)
                    .setTimestamp(System.currentTimeMillis());
            addEvent(activityEvent);
        }
    }

    public void onFragmentPaused(Fragment fragment) {
        String targetName = fragment.getClass().getName();

        if (!isExcluded(fragment)) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setAction("pause")
                    .setTarget(targetName)
                    .setTimestamp(System.currentTimeMillis());

            addEvent(actionEvent);
        }
    }
}
