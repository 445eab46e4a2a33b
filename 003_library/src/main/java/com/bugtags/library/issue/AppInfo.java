/*
 * Reads the host app's package name, label, version name and code, and debuggable state from
 * PackageManager, and writes them as a JSON object; readJson fills the same fields back from such
 * an object. The context constructor loads every field at once, while the empty constructor is for
 * readJson. setDuration attaches a SessionDuration whose millis count from when this class was
 * loaded. toStream writes that duration inside the app object only once one is set.
 */
package com.bugtags.library.issue;

import java.io.IOException;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

public class AppInfo
  implements JsonStreamWriter.Writable
{
  private String appId;
  private String appName;
  private String versionName;
  private int versionCode;
  private String releaseState;
  private SessionDuration duration;
  private String executableId = "";
  private String executableName = "";
  private Context context;
  /**
   * Read once, when the class is loaded, so every duration measures from that moment on the
   * elapsedRealtime clock, which keeps counting through sleep.
   */
  private static Long startTimeMillis = Long.valueOf(SystemClock.elapsedRealtime());

  public AppInfo()
  {
  }

  public AppInfo(Context context)
  {
    this.context = context;
    // appId must be set first, because each load method below looks the package up by it.
    this.appId = getPackageName();
    this.appName = loadAppName();
    this.versionName = loadVersionName();
    this.versionCode = loadVersionCode();
    this.releaseState = loadReleaseState();
  }

  public void setDuration(SessionDuration duration)
  {
    this.duration = duration;
    // The argument must be non-null. Example: class loaded at 10,000 ms of uptime and this call at
    // 70,000 ms gives a duration of 60,000.
    this.duration.setDurationMillis(SystemClock.elapsedRealtime() - startTimeMillis.longValue());
  }

  @Override
  public void toStream(JsonStreamWriter writer) throws IOException
  {
    writer.beginObject();
    writer.writeName("id").value(this.appId);
    writer.writeName("name").value(this.appName);
    writer.writeName("executable_id").value(this.executableId);
    writer.writeName("executable_name").value(this.executableName);
    writer.writeName("version_name").value(this.versionName);
    writer.writeName("version_code").value(this.versionCode);
    writer.writeName("release_state").value(this.releaseState);
    // SessionDuration writes a bare key, so duration lands inside this app object; it is absent
    // until setDuration or readJson has run.
    if (this.duration != null)
      this.duration.writeJson(writer);
    writer.endObject();
  }

  public void readJson(JsonObject json)
  {
    if (json != null)
    {
      this.appId = json.getString("id");
      this.appName = json.getString("name");
      this.executableId = json.getString("executable_id");
      this.executableName = json.getString("executable_name");
      this.versionName = json.getString("version_name");
      this.versionCode = json.getInt("version_code");
      this.releaseState = json.getString("release_state");
      // The duration is read from the same flat app object, mirroring what toStream writes.
      this.duration = new SessionDuration();
      this.duration.readJson(json);
    }
  }

  public String getPackageName()
  {
    // Needs the context constructor; on an instance built for readJson the context is null.
    return this.context.getPackageName();
  }

  private String loadAppName()
  {
    PackageManager packageManager = this.context.getPackageManager();
    try
    {
      // On a failed lookup the error is logged and null is returned; the version lookups below do
      // the same, with 0 for the code.
      String name = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.appId, 0));
      return name;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.error(this, "Can't get app name");
    }
    return null;
  }

  private String loadVersionName()
  {
    try
    {
      return this.context.getPackageManager().getPackageInfo(this.appId, 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.error(this, "Can't get version name");
    }
    return null;
  }

  private int loadVersionCode()
  {
    try
    {
      int code = this.context.getPackageManager().getPackageInfo(this.appId, 0).versionCode;
      return code;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.error(this, "Can't get version code");
    }
    return 0;
  }

  private String loadReleaseState()
  {
    try
    {
      // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE
      boolean debuggable = (this.context.getPackageManager().getApplicationInfo(this.appId, 0).flags & 0x2) != 0;
      return debuggable ? ReleaseState.DEBUG.value : ReleaseState.RELEASE.value;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.error(this, "Can't get release state");
    }
    // A failed lookup falls back to release, not debug.
    return ReleaseState.RELEASE.value;
  }

  @Override
  public String toString()
  {
    return super.toString() + " id: " + this.appId + " name: " + this.appName + " versionName: " + this.versionName;
  }
}
