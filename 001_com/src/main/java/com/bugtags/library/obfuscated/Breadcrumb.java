/*
 * One recorded user or lifecycle event, built with chained setters and written out as a single
 * text line by appendTo. setTime formats the epoch milliseconds into text straight away, using the
 * default locale. The stored time is therefore a string, which TextBreadcrumb reads directly.
 */
package com.bugtags.library.obfuscated;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Breadcrumb
{
    
    protected String time;
    
    private String type;
    
    private String event;
    
    private String target;
    
    private String viewId;
    
    private String viewType;
    
    /**
     * setType must be called first, because type is compared with equals. An unrecognised type
     * writes only the time and a space. Example tap line: "<time> MainActivity: Event:(click)
     * ViewId:(btn_ok) Type:(android.widget.Button)".
     */
    public void appendTo(StringBuilder crumbs)
    {
        crumbs.append(time);
        crumbs.append(" ");
        if(type.equals("tap"))
        {
            crumbs.append(target);
            crumbs.append(":");
            if(event != null)
            {
                crumbs.append(" Event:(");
                crumbs.append(event);
                crumbs.append(")");
            }
            if(viewId != null)
            {
                crumbs.append(" ViewId:(");
                crumbs.append(viewId);
                crumbs.append(")");
            }
            else
            {
                // Without a view id, the word View is written instead, as happens for a tap
                // recorded with a null view.
                crumbs.append(" View");
            }
            if(viewType != null)
            {
                crumbs.append(" Type:(");
                crumbs.append(viewType);
                crumbs.append(")");
            }
        }
        else if(type.equals("resume"))
        {
            // Resume and pause lines name only the target, e.g. "<time> MainActivity: onPaused".
            crumbs.append(target);
            crumbs.append(": onResumed");
        }
        else if(type.equals("pause"))
        {
            crumbs.append(target);
            crumbs.append(": onPaused");
        }
        else if(type.equals("bugtags"))
        {
            crumbs.append(target);
        }
    }
    
    public Breadcrumb setType(String type)
    {
        this.type = type;
        return this;
    }
    
    public Breadcrumb setEvent(String event)
    {
        this.event = event;
        return this;
    }
    
    public Breadcrumb setTarget(String target)
    {
        this.target = target;
        return this;
    }
    
    public Breadcrumb setViewId(String viewId)
    {
        this.viewId = viewId;
        return this;
    }
    
    public Breadcrumb setViewType(String viewType)
    {
        this.viewType = viewType;
        return this;
    }
    
    public Breadcrumb setTime(long time)
    {
        // A new formatter is created on each call, so no formatter is shared between callers; the
        // result has millisecond precision.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        this.time = dateFormat.format(new Date(time));
        return this;
    }
}
