/*
 * Fans each of the four activity callbacks out to every registered listener, in the order they
 * were added. Because it implements the same interface itself, it can be used wherever a single
 * listener is expected.
 */
package com.bugtags.library.hock;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class LifecycleDispatcher
  implements ActivityLifecycleListener
{
  /**
   * Holds the listeners in registration order, which is the order every callback below walks.
   */
  private ArrayList listeners = new ArrayList();

  public void addListener(ActivityLifecycleListener listener)
  {
    // indexOf compares with equals, so adding the same listener twice keeps one entry and it is
    // called once per event.
    if (this.listeners.indexOf(listener) == -1)
      this.listeners.add(listener);
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    // Adding a listener from inside one of these callbacks changes the list during this iteration,
    // and the ArrayList iterator then throws ConcurrentModificationException.
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ActivityLifecycleListener)iterator.next()).onActivityStarted(activity);
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ActivityLifecycleListener)iterator.next()).onActivityStopped(activity);
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ActivityLifecycleListener)iterator.next()).onActivityPaused(activity);
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ActivityLifecycleListener)iterator.next()).onActivityResumed(activity);
  }
}
