/*
 * Records breadcrumbs for view taps and for activity and fragment resumes and pauses, in a
 * BoundedList whose size is set at construction. addBreadcrumb stamps each crumb with the current
 * time and stores it under the list's lock. It then passes the crumb as one formatted line to the
 * LogListener, outside the lock. get() renders every stored crumb, each followed by a newline.
 * Pages implementing TouchDetector.TouchEventListener count as the library's own pages and are
 * left out or recorded differently. onActivityResumed sets the activity that later taps are
 * attributed to.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.ref.WeakReference;

public class BreadcrumbLog implements LogSource, TouchDetector.ViewTapListener
{
    
    private LogListener logDispatcher;

    /**
     * Weak, so a finished activity can still be collected. It is set only by onActivityResumed, so
     * taps before the first resume, or after the activity is collected, are dropped.
     */
    private WeakReference<Activity> activityRef;

    private final BoundedList<Breadcrumb> breadcrumbs;

    /**
     * Views carrying this tag are skipped by onViewTapped.
     */
    static final String FAB_VIEW_TAG = "X-COM-BUGTAGS-FAB-VIEW-TAG";

    public BreadcrumbLog(int capacity)
    {
        this.breadcrumbs = new BoundedList<Breadcrumb>(capacity);
    }
    
    /**
     * 注册事件监听器
     */
    public void setLogDispatcher(LogListener log)
    {
        this.logDispatcher = log;
    }

    @Override
    public int type()
    {
        // Source type 1 lets a LogListener tell breadcrumb text apart; KeyValueLog uses 2 and
        // TextLogger 4.
        return 1;
    }

    public void clear()
    {
        this.clearBreadcrumbs();
    }
    
    public String get()
    {
        return this.joinBreadcrumbs();
    }
    
    @Override
    public void onViewTapped(View view)
    {
        if(activityRef == null || activityRef.get() == null)
        {
            return;
        }
        Activity activity = activityRef.get();
        // The page checked is the last resumed activity, which is not necessarily the one that
        // holds the view.
        if(isBugtagsPage(activity) || isFabView(view))
        {
            return;
        }
        Breadcrumb breadcrumb= new Breadcrumb();
        breadcrumb.setType("tap").setEvent("click").setTarget(activity.getClass().getName());
        if(view != null)
        {
            String viewId = "@null";
            try
            {
                // Positive ids are resolved to their resource entry name. Any other id, such as
                // View.NO_ID (-1), becomes "resource ID=-1".
                if(view.getId() > 0)
                {
                    viewId = activity.getResources().getResourceEntryName(view.getId());
                }
                else
                {
                    viewId = String.format("resource ID=%d", view.getId());
                }
            }
            catch(Exception e)
            {
                // An id that is not in the activity's resources makes the lookup throw, so the
                // numeric form is used instead; if that also fails, viewId stays "@null".
                try
                {
                    viewId = String.format("resource ID=%d", view.getId());
                }
                catch (Exception resourceNotfoundException)
                {
                    resourceNotfoundException.printStackTrace();
                }
            }
            breadcrumb.setViewId(viewId);
            breadcrumb.setViewType(view.getClass().getName());
        }
        addBreadcrumb(breadcrumb);
    }
    
    public void onActivityPaused(Activity activity)
    {
        String mTarget = activity.getClass().getName();
        if(isBugtagsPage(activity))
        {
            return;
        }
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType("pause").setTarget(mTarget);
        addBreadcrumb(breadcrumb);
    }
    
    public void onActivityResumed(Activity activity)
    {
        this.activityRef = new WeakReference<>(activity);
        String mTarget = activity.getClass().getName();
        String type = "resume";
        // The library's own activities still produce a crumb on resume, but with the fixed type
        // and target set below instead of their class name.
        if (isBugtagsPage(activity))
        {
            mTarget = "@bugtags";
            type = "bugtags";
        }
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType(type).setTarget(mTarget);
        addBreadcrumb(breadcrumb);
    }
    
    private boolean isBugtagsPage(Object page)
    {
        return page instanceof TouchDetector.TouchEventListener;
    }
    
    private boolean isFabView(View view)
    {
        if(view != null && FAB_VIEW_TAG.equals(view.getTag()))
        {
            return true;
        }
        return false;
    }
    
    private void clearBreadcrumbs()
    {
        synchronized(this.breadcrumbs)
        {
            this.breadcrumbs.clear();
        }
    }
    
    public void addBreadcrumb(Breadcrumb breadcrumb)
    {
        breadcrumb.setTime(System.currentTimeMillis());
        synchronized(this.breadcrumbs)
        {
            this.breadcrumbs.add(breadcrumb);
        }
        // Dispatch runs after the synchronized block, so the listener is never called while the
        // list's lock is held.
        dispatchBreadcrumb(breadcrumb);
    }

    private void dispatchBreadcrumb(Breadcrumb breadcrumb)
    {
        if(logDispatcher != null)
        {
            StringBuilder line = new StringBuilder();
            breadcrumb.appendTo(line);
            logDispatcher.onLog(this,line.toString());
        }
    }

    private String joinBreadcrumbs()
    {
        synchronized (this.breadcrumbs)
        {
            StringBuilder joinner = new StringBuilder();
            // Iterates under the same lock as add and clear, so the list cannot change during the
            // join; the last crumb also gets a trailing newline.
            for (Breadcrumb breadcrumb : this.breadcrumbs)
            {
                breadcrumb.appendTo(joinner);
                joinner.append("\n");
            }
            return joinner.toString();
        }
    }

    public void onFragmentResumed(Fragment fragment)
    {
        String mTarget = fragment.getClass().getName();
        String type = "resume";
        // Unlike activities, the library's own fragments produce no crumb at all.
        if (isBugtagsPage(fragment))
        {
            return;
        }
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType(type).setTarget(mTarget);
        addBreadcrumb(breadcrumb);
    }

    public void onFragmentPaused(Fragment fragment)
    {
        String mTarget = fragment.getClass().getName();
        if(isBugtagsPage(fragment))
        {
            return;
        }
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType("pause").setTarget(mTarget);
        addBreadcrumb(breadcrumb);
    }
    
}
