/*
 * Builds the environment part of a report: app and device info, the invocation event and options
 * when options were given, then whatever the hook adds. collect must run before toStream for the
 * session duration and system snapshot to be written. It must also run after any location is set
 * on getLocation's DeviceInfo, since setSystemInfo copies the location at that moment. readJson
 * restores only the app and device parts.
 */
package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.BugtagsConfig;
import com.bugtags.library.obfuscated.RequestHook;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.content.Context;

import com.bugtags.library.utils.JsonObject;

import java.io.IOException;

public class IssueInfo
  implements JsonStreamWriter.Writable
{
  private Context context;
  private DeviceInfo deviceInfo;
  private AppInfo appInfo;
  private int invocationEvent;
  private BugtagsConfig options;
  private RequestHook hook;

  public IssueInfo(Context context)
  {
    this.context = context;
    this.appInfo = new AppInfo(context);
    this.deviceInfo = new DeviceInfo(context);
  }

  public IssueInfo()
  {
  }

  /**
   * The environment of the running library, which also reports how it was started.
   */
  public IssueInfo(Context context, int invocationEvent, BugtagsConfig options)
  {
    this(context);
    this.invocationEvent = invocationEvent;
    // A non-null options is what makes toStream write invocation_event and options.
    this.options = options;
  }

  public Context getContext()
  {
    return this.context;
  }

  /**
   * The device part, which takes the location.
   */
  public DeviceInfo getLocation()
  {
    return this.deviceInfo;
  }

  /**
   * The hook is called with the writer while this is written, so it can add keys to the object.
   */
  public void setHook(RequestHook hook)
  {
    this.hook = hook;
  }

  public void collect()
  {
    // Creates a fresh SessionDuration and SystemInfo on each call, so calling again re-measures
    // the duration and retakes the snapshot.
    this.appInfo.setDuration(new SessionDuration());
    this.deviceInfo.setSystemInfo(new SystemInfo(this.context));
  }

  @Override
  public void toStream(JsonStreamWriter writer)
    throws IOException
  {
    writer.beginObject();
    writer.writeName("app").write(this.appInfo);
    writer.writeName("device").write(this.deviceInfo);
    if (this.options != null)
    {
      writer.writeName("invocation_event").value(this.invocationEvent);
      writer.writeName("options").write(this.options);
    }
    if (this.hook != null)
    {
      // Called after the standard keys and before endObject, so anything it writes stays inside
      // this object.
      this.hook.onRequest(this, writer);
    }
    writer.endObject();
  }

  public void readJson(JsonObject json)
  {
    if (json != null)
    {
      this.appInfo = new AppInfo();
      this.appInfo.readJson(json.getObject("app"));
      this.deviceInfo = new DeviceInfo();
      this.deviceInfo.readJson(json.getObject("device"));
    }
  }

  public DeviceInfo getDeviceInfo()
  {
    return this.deviceInfo;
  }

  public AppInfo getAppInfo()
  {
    return this.appInfo;
  }
}
