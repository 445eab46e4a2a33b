package com.bugtags.library.issue;

import android.content.Context;

import com.bugtags.library.utils.JsonObject;

import java.io.IOException;

/**
 * Holds app and device info under the app and device keys.
 */
public class IssueInfo
  implements JsonSerializable
{
  private Context context;
  private DeviceInfo deviceInfo;
  private AppInfo appInfo;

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
   * Takes the changing snapshot: session duration and a fresh SystemInfo. It only works on an
   * instance built with a Context, because appInfo, deviceInfo and context are null otherwise.
   */
  public void collect()
  {
    this.appInfo.setDuration(new SessionDuration());
    this.deviceInfo.setSystemInfo(new SystemInfo(this.context));
  }

  @Override
  public void writeTo(IssueJsonWriter writer)
    throws IOException
  {
    writer.beginObject();
    writer.writeName("app").serialize(this.appInfo);
    writer.writeName("device").serialize(this.deviceInfo);
    writer.endObject();
  }

  /**
   * A null object leaves both parts unset. AppInfo and DeviceInfo readJson each skip a null
   * object.
   */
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
