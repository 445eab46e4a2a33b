/*
 * Holds, for the whole process, the issue collector, user data and config data that other SDK
 * parts read and write. It also owns a GPS listener that copies each new position into the
 * collector's location. Set the collector before calling startLocationUpdates, because the
 * listener drops positions that arrive while no collector is set.
 */
package com.bugtags.library.biz;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.utils.JsonObject;

public class LocationTracker {

  private static LocationTracker instance;

  IssueInfo issueCollector;
  private JsonObject userData;
  private JsonObject configData;
  private LocationListener locationListener = new LocationTrackerListener(this);

  public synchronized static LocationTracker getInstance() {
    if (instance == null) {
      instance = new LocationTracker();
    }
    return instance;
  }

  public void setIssueCollector(IssueInfo issueCollector) {
    this.issueCollector = issueCollector;
  }

  public IssueInfo getIssueCollector() {
    return issueCollector;
  }

  public void setUserData(JsonObject userData) {
    this.userData = userData;
  }

  public JsonObject getUserData() {
    return userData;
  }

  public void setConfigData(JsonObject configData) {
    this.configData = configData;
  }

  public JsonObject getConfigData() {
    return configData;
  }

  public void startLocationUpdates() {
    try {
      LocationManager locationManager = (LocationManager) SdkConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);
      // A minimum time of 0 ms and a minimum distance of 0 m request every update. Any failure,
      // such as a missing provider or permission, is printed and ignored, and the location then
      // stays unset.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
