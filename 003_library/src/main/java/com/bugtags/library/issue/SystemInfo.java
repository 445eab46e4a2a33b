/*
 * Takes a one-time snapshot of runtime state when built with a context: orientation, battery,
 * Wi-Fi name, wall-clock time, screen size, storage and memory. writeJson emits these as bare keys
 * into the object the caller has open, with no braces of its own, and readJson reads them back
 * from that same flat object. Latitude and longitude are not gathered here; they come from
 * DeviceInfo.setSystemInfo or from readJson.
 */
package com.bugtags.library.issue;

import java.io.IOException;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.obfuscated.ScreenUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.Date;

public class SystemInfo
{
  private String orientation;
  /**
   * Level divided by scale; 0 when the battery lookup fails.
   */
  private float batteryLevel = 0.0F;
  private int batteryState;
  private long time = 0L;
  private String timeFormat;
  private String wifiName;
  private String screenResolution = "";
  private double diskFree = 0.0D;
  private double diskTotal = 0.0D;
  private double memoryTotal = 0.0D;
  private double memoryFree = 0.0D;
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private Context context;
  /**
   * A ThreadLocal keeps one value per thread, so the DateFormat that formatTime casts out of it is
   * never shared between threads.
   */
  private static final ThreadLocal dateFormat = new DateFormatHolder();

  public SystemInfo()
  {
  }

  public SystemInfo(Context context)
  {
    this.context = context;
    this.orientation = loadOrientation();
    this.batteryLevel = loadBatteryLevel();
    this.wifiName = loadWifiName();
    this.batteryState = loadBatteryState();
    // The formatted text and time come from two separate clock reads, so they can differ slightly.
    this.timeFormat = formatTime();
    this.time = System.currentTimeMillis();
    // Width then height, e.g. "1080x1920".
    this.screenResolution = String.format("%dx%d", new Object[] { Integer.valueOf(ScreenUtils.getScreenWidth()), Integer.valueOf(ScreenUtils.getScreenHeight()) });
    StatFs externalStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
    StatFs dataStats = new StatFs(Environment.getDataDirectory().getPath());
    // Sums external storage and the data partition in bytes. The cast to double comes before the
    // multiply, so 1,000,000 blocks of 4096 bytes give 4.096e9 instead of overflowing int.
    this.diskTotal = ((double)externalStats.getBlockCount() * externalStats.getBlockSize() + (double)dataStats.getBlockCount() * dataStats.getBlockSize());
    // Same sum over available blocks from the same two StatFs objects, so free and total refer to
    // the same partitions.
    this.diskFree = ((double)externalStats.getAvailableBlocks() * externalStats.getBlockSize() + (double)dataStats.getAvailableBlocks() * dataStats.getBlockSize());
    loadMemoryInfo();
  }

  public void writeJson(JsonStreamWriter writer) throws IOException
  {
    writer.writeName("orientation").value(getOrientation());
    writer.writeName("wifi").value(getWifiName());
    writer.writeName("battery_level").value(getBatteryLevel());
    writer.writeName("battery_state").value(getBatteryState());
    writer.writeName("time_fmt").value(getTimeFormat());
    writer.writeName("time").value(getTime());
    writer.writeName("screen_resolution").value(this.screenResolution);
    writer.writeName("disk_free").value(getDiskFree());
    writer.writeName("disk_total").value(getDiskTotal());
    writer.writeName("memory_free").value(getMemoryFree());
    writer.writeName("memory_total").value(getMemoryTotal());
    // Both stay 0 unless copied in by DeviceInfo or read back.
    writer.writeName("latitude").value(getLatitude());
    writer.writeName("longitude").value(getLongitude());
  }

  public void readJson(JsonObject json)
  {
    this.orientation = json.getString("orientation");
    this.wifiName = json.getString("wifi");
    // Stored as float, so a value read back is narrowed from double.
    this.batteryLevel = (float) json.getDouble("battery_level");
    this.batteryState = json.getInt("battery_state");
    this.timeFormat = json.getString("time_fmt");
    this.time = json.getLong("time");
    this.screenResolution = json.getString("screen_resolution");
    this.diskFree = json.getDouble("disk_free");
    this.diskTotal = json.getDouble("disk_total");
    this.memoryFree = json.getDouble("memory_free");
    this.memoryTotal = json.getDouble("memory_total");
    this.latitude = json.getDouble("latitude");
    this.longitude = json.getDouble("longitude");
  }

  private String loadOrientation()
  {
    int orientation = this.context.getResources().getConfiguration().orientation;
    int rotation = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getRotation();
    // Rotation first, then configuration orientation, e.g. "1:2".
    return String.format("%d:%d", new Object[] { Integer.valueOf(rotation), Integer.valueOf(orientation) });
  }

  public String getOrientation()
  {
    return this.orientation;
  }

  private float loadBatteryLevel()
  {
    try
    {
      IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
      // A null receiver makes registerReceiver just return the sticky battery intent without
      // registering anything; if that intent is null, the NullPointerException lands in the catch
      // and 0 is returned.
      Intent intent = this.context.registerReceiver(null, filter);
      // Float division of level by scale, e.g. 45/100 gives 0.45; if both extras are missing,
      // -1/-1 gives 1.0.
      float level = (float)intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1);
      return level;
    }
    catch (Exception e)
    {
      Logger.warn(this, "Can't not get battery level");
    }
    return 0.0F;
  }

  public float getBatteryLevel()
  {
    return this.batteryLevel;
  }

  private String loadWifiName()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
    // The SSID is looked up only when the network of type 1 is connected or connecting; otherwise
    // the result is the empty string.
    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
    String ssid = "";
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if ((wifiInfo != null) && (!TextUtils.isEmpty(wifiInfo.getSSID())))
        ssid = wifiInfo.getSSID();
    }
    return ssid;
  }

  public String getWifiName()
  {
    return this.wifiName;
  }

  private int loadBatteryState()
  {
    try
    {
      IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
      Intent intent = this.context.registerReceiver(null, filter);
      // Falls back to 1, the same value returned when the lookup fails.
      int status = intent.getIntExtra("status", 1);
      return status;
    }
    catch (Exception e)
    {
      Logger.warn(this, "Can't not get charging status");
    }
    return 1;
  }

  public int getBatteryState()
  {
    return this.batteryState;
  }

  private String formatTime()
  {
    return ((DateFormat)dateFormat.get()).format(new Date());
  }

  public String getTimeFormat()
  {
    return this.timeFormat;
  }

  public long getTime()
  {
    return this.time;
  }

  private void loadMemoryInfo()
  {
    // Both paths yield bytes: totalMem and availMem already are, while the file path converts from
    // kB.
    if (Build.VERSION.SDK_INT > 16)
    {
      ActivityManager activityManager = (ActivityManager)this.context.getSystemService("activity");
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      this.memoryTotal = memoryInfo.totalMem;
      this.memoryFree = memoryInfo.availMem;
    }
    else
    {
      try
      {
        // Lines 1, 2 and 4 of /proc/meminfo hold the total, free and cached sizes in kB
        FileReader fileReader = new FileReader("/proc/meminfo");
        BufferedReader reader = new BufferedReader(fileReader, 8192);
        // Splitting on whitespace gives e.g. "MemTotal:", "2048000", "kB", so index 1 is the
        // number in kB; a missing line makes readLine return null, which lands in the catch and
        // leaves the fields at 0.
        String[] totalLine = reader.readLine().split("\\s+");
        String[] freeLine = reader.readLine().split("\\s+");
        reader.readLine();
        String[] cachedLine = reader.readLine().split("\\s+");
        this.memoryTotal = (Double.parseDouble(totalLine[1]) * 1024.0D);
        // Free plus cached, both in kB, times 1024 for bytes; e.g. 500000 + 300000 kB gives
        // 819,200,000 bytes.
        this.memoryFree = ((Double.parseDouble(freeLine[1]) + Double.parseDouble(cachedLine[1])) * 1024.0D);
        reader.close();
      }
      catch (Exception e)
      {
        Logger.warn(this, "Can't not memmory info");
      }
    }
  }

  public double getDiskFree()
  {
    return this.diskFree;
  }

  public double getDiskTotal()
  {
    return this.diskTotal;
  }

  public double getMemoryFree()
  {
    return this.memoryFree;
  }

  public double getMemoryTotal()
  {
    return this.memoryTotal;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }
}
