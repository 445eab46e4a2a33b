/*
 * Holds one user-step record and renders it as a single text line. Setters fill the fields in a
 * chained style, then appendTo writes the timestamp followed by a form chosen by the action
 * string.
 */
package com.bugtags.library.obfuscated;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActionEvent {
    private String action;
    private String event;
    private String target;
    private String viewId;
    private String viewType;
    private String timestamp;

    public ActionEvent() {
    }

    /**
     * action must be set before this runs, since action.equals throws on null; an unknown action
     * writes only the timestamp and a space. For a tap on MainActivity with event "click", view id
     * "btn_ok" and type "android.widget.Button", the line reads "<time> MainActivity:
     * Event:(click) ViewId:(btn_ok) Type:(android.widget.Button)".
     */
    public void appendTo(StringBuilder builder) {
        builder.append(timestamp);
        builder.append(" ");

        if (action.equals("tap")) {
            builder.append(target);
            builder.append(":");

            if (event != null) {
                builder.append(" Event:(");
                builder.append(event);
                builder.append(")");
            }

            if (viewId != null) {
                builder.append(" ViewId:(");
                builder.append(viewId);
                builder.append(")");
            } else {
                builder.append(" View");
            }

            if (viewType != null) {
                builder.append(" Type:(");
                builder.append(viewType);
                builder.append(")");
            }
        } else if (action.equals("resume")) {
            builder.append(target);
            builder.append(": onResumed");
        } else if (action.equals("pause")) {
            builder.append(target);
            builder.append(": onPaused");
        } else if (action.equals("bugtags")) {
            builder.append(target);
        }
    }

    public ActionEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public ActionEvent setEvent(String event) {
        this.event = event;
        return this;
    }

    public ActionEvent setTarget(String target) {
        this.target = target;
        return this;
    }

    public ActionEvent setViewId(String viewId) {
        this.viewId = viewId;
        return this;
    }

    public ActionEvent setViewType(String viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * The time is formatted once here, with a new formatter on each call, so no formatter is
     * shared between threads.
     */
    public ActionEvent setTimestamp(long timestamp) {
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(timestamp));
        return this;
    }
}
