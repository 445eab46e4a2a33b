/*
 * Copies the longitude and latitude of each GPS position into the tracker's issue collector, logs
 * provider enable and disable events, and ignores status changes.
 */
package com.bugtags.library.biz;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bugtags.library.obfuscated.Logger;

class LocationTrackerListener implements LocationListener {

  final LocationTracker tracker;

  LocationTrackerListener(LocationTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Positions that arrive before an issue collector is set are dropped, not queued.
    if (tracker.issueCollector != null) {
      // The collector's existing location object is updated one field at a time, not replaced.
      tracker.issueCollector.getLocation().setLongitude(location.getLongitude());
      tracker.issueCollector.getLocation().setLatitude(location.getLatitude());
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {
    Logger.log(this, " onProviderEnabled: " + provider);

  }

  @Override
  public void onProviderDisabled(String provider) {
    Logger.log(this, " onProviderDisabled: " + provider);

  }

}
