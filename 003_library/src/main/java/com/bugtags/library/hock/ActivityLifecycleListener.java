/*
 * Declares four callbacks, each passed the Activity concerned, for start, stop, pause and resume
 * events.
 */
package com.bugtags.library.hock;

import android.app.Activity;

public abstract interface ActivityLifecycleListener
{
  public abstract void onActivityStarted(Activity activity);

  public abstract void onActivityStopped(Activity activity);

  public abstract void onActivityPaused(Activity activity);

  public abstract void onActivityResumed(Activity activity);
}
