/*
 * Records one user action (a tap, an activity resume or an activity pause) with its formatted
 * time, and renders it as one line of the user-step log.
 */
package com.bugtags.library.issue.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserActionEvent {
    private String time;
    private String type;
    private String event;
    private String activity;
    private String viewType;
    private String viewId;

    /**
     * Every line starts with the time and five spaces. A tap adds the activity and optional
     * details; resume and pause add the activity with ": onResumed" or ": onPaused"; any other
     * type gets only the time. type must be set, or equals throws NullPointerException.
     */
    public void appendTo(StringBuilder s) {
        s.append(time);
        s.append("     ");

        if (type.equals("tap")) {
            s.append(activity);
            s.append(":");
            if (event != null) {
                s.append(" Event:(");
                s.append(event);
                s.append(")");
            }
            // A null viewId prints " View", while an empty one prints " ViewId:()". Example tap:
            // "MainActivity: Event:(click) ViewId:(btn_ok) Type:(android.widget.Button)".
            if (viewId != null) {
                s.append(" ViewId:(");
                s.append(viewId);
                s.append(")");
            }
            else {
                s.append(" View");
            }
            if (viewType != null) {
                s.append(" Type:(");
                s.append(viewType);
                s.append(")");
            }
        }
        else if (type.equals("resume")) {
            s.append(activity);
            s.append(": onResumed");
        }
        else if (type.equals("pause")) {
            s.append(activity);
            s.append(": onPaused");
        }
    }

    public UserActionEvent setType(String type) {
        this.type = type;
        return this;
    }

    public UserActionEvent setEvent(String event) {
        this.event = event;
        return this;
    }

    public UserActionEvent setActivity(String activity) {
        this.activity = activity;
        return this;
    }

    public UserActionEvent setViewId(String viewId) {
        this.viewId = viewId;
        return this;
    }

    public UserActionEvent setViewType(String viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * The time is formatted right away, to whole seconds in the default locale and time zone, so
     * milliseconds are dropped.
     */
    public UserActionEvent setTime(long time) {
        // A new formatter per call.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        return this;
    }
}
