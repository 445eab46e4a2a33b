/*
 * Snapshots the device model, OS version and SDK level, carrier name and network type, locale, UTC
 * offset, root status and screen density into a JSON object, with readJson as the reverse. A
 * SystemInfo attached through setSystemInfo writes its keys into the same object, and readJson
 * rebuilds one from that object. Latitude and longitude held here reach the output only through
 * that SystemInfo, which copies them when it is attached.
 */
package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.utils.RootChecker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo
  implements JsonStreamWriter.Writable
{
  private String model;
  /**
   * Stays "android" unless readJson replaces it; cpuType likewise stays empty, as the constructor
   * never sets it.
   */
  private String osName = "android";
  private String osVersion;
  private String cpuType = "";
  private int sdkLevel;
  private String carrier;
  private String carrierType;
  private String locale;
  private String timeZone;
  private boolean rooted;
  private String screenDensity;
  private int screenDpi;
  private SystemInfo systemInfo;
  /**
   * Held only to be copied into the SystemInfo by setSystemInfo; toStream never writes them
   * itself.
   */
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  Context context;

  public DeviceInfo()
  {
  }

  public DeviceInfo(Context context)
  {
    this.context = context;
    // Brand and model joined by a colon, as "brand:model".
    this.model = String.format("%s:%s", new Object[] { Build.BRAND, Build.MODEL });
    this.osVersion = Build.VERSION.RELEASE;
    this.sdkLevel = Build.VERSION.SDK_INT;
    this.carrier = loadCarrierName();
    this.carrierType = loadNetworkType();
    this.locale = Locale.getDefault().toString();
    this.timeZone = getTimeZoneOffset();
    this.rooted = RootChecker.isRooted();
    DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
    this.screenDpi = displayMetrics.densityDpi;
    // density is the scale factor as text, e.g. "2.0", while densityDpi is dots per inch, e.g.
    // 320.
    this.screenDensity = String.valueOf(displayMetrics.density);
  }

  @Override
  public void toStream(JsonStreamWriter writer)
    throws IOException
  {
    writer.beginObject();
    writer.writeName("model").value(this.model);
    writer.writeName("cpu_type").value(this.cpuType);
    writer.writeName("os_name").value(this.osName);
    writer.writeName("os_version").value(this.osVersion);
    writer.writeName("sdk_level").value(this.sdkLevel);
    writer.writeName("carrier").value(this.carrier);
    writer.writeName("carrier_type").value(this.carrierType);
    writer.writeName("locale").value(this.locale);
    writer.writeName("time_zone").value(this.timeZone);
    writer.writeName("rooted").value(this.rooted);
    writer.writeName("screen_dpi").value(this.screenDpi);
    writer.writeName("screen_density").value(this.screenDensity);
    if (this.systemInfo != null)
      this.systemInfo.writeJson(writer);
    writer.endObject();
  }

  /**
   * Copies the current location into the SystemInfo, so setLatitude and setLongitude must run
   * before this; later calls change only this object's fields, which are not written. The argument
   * must be non-null.
   */
  public void setSystemInfo(SystemInfo systemInfo)
  {
    this.systemInfo = systemInfo;
    this.systemInfo.setLatitude(this.latitude);
    this.systemInfo.setLongitude(this.longitude);
  }

  public void readJson(JsonObject json)
  {
    if (json != null)
    {
      this.model = json.getString("model");
      this.cpuType = json.getString("cpu_type");
      this.osName = json.getString("os_name");
      this.osVersion = json.getString("os_version");
      this.sdkLevel = json.getInt("sdk_level");
      this.carrier = json.getString("carrier");
      this.carrierType = json.getString("carrier_type");
      this.locale = json.getString("locale");
      this.timeZone = json.getString("time_zone");
      this.rooted = json.getBoolean("rooted");
      this.screenDpi = json.getInt("screen_dpi");
      this.screenDensity = json.getString("screen_density");
      // The system keys sit in the device object itself, so the same json is passed on.
      this.systemInfo = new SystemInfo();
      this.systemInfo.readJson(json);
    }
  }

  public static String getTimeZoneOffset()
  {
    // The "Z" pattern gives the offset as sign, hours and minutes, e.g. "+0800"; the two
    // substrings turn it into "+08:00", or "-0530" into "-05:30".
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    SimpleDateFormat format = new SimpleDateFormat("Z", Locale.getDefault());
    String offset = format.format(calendar.getTime());
    return offset.substring(0, 3) + ":" + offset.substring(3, 5);
  }

  private String loadCarrierName()
  {
    return ((TelephonyManager)this.context.getSystemService("phone")).getNetworkOperatorName();
  }

  private String loadNetworkType()
  {
    return networkTypeName(((TelephonyManager)this.context.getSystemService("phone")).getNetworkType());
  }

  /**
   * Maps a telephony network type code to a readable name. Case 3 has no body, so it leaves the
   * switch and reaches the final "UMTS"; every unlisted code, 0 included, returns "UNKNOWN"
   * through default, whose place first in the switch does not matter.
   */
  private static String networkTypeName(int networkType)
  {
    switch (networkType)
    {
    default:
      return "UNKNOWN";
    case 7:
      return "CDMA - 1xRTT";
    case 4:
      return "CDMA";
    case 2:
      return "EDGE";
    case 14:
      return "CDMA - eHRPD";
    case 5:
      return "CDMA - EvDo rev. 0";
    case 6:
      return "CDMA - EvDo rev. A";
    case 12:
      return "CDMA - EvDo rev. B";
    case 1:
      return "GPRS";
    case 8:
      return "HSDPA";
    case 10:
      return "HSPA";
    case 15:
      return "HSPA+";
    case 9:
      return "HSUPA";
    case 11:
      return "iDEN";
    case 13:
      return "LTE";
    case 3:
    }
    return "UMTS";
  }

  @Override
  public String toString()
  {
    return super.toString() + " model: " + this.model + " osName: " + this.osName + " osVersion: " + this.osVersion;
  }

  /**
   * Only takes effect in the output if called before setSystemInfo.
   */
  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }
}
