/*
 * The two release_state values AppInfo writes, chosen by whether the app is debuggable.
 */
package com.bugtags.library.issue;

public enum ReleaseState
{
  DEBUG("debug"),
  RELEASE("release");

  String value;

  ReleaseState(String value)
  {
    this.value = value;
  }
}
