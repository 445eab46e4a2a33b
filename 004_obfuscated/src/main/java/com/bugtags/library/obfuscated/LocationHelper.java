/*
 * Gets one location fix and hands it to a LocationCallback. requestLocation picks the best enabled
 * low-power, coarse provider and first reports that provider's last known fix, if there is one. It
 * then asks the provider for a single update, and the update's listener removes itself after its
 * first call. The callback can therefore fire twice for one request.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {
    private PlatformConfiguration platformConfiguration;
    LocationCallback listener;

    private LocationManager locationManager;
    private LocationListener locationListener;

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    public LocationHelper(PlatformConfiguration platformConfiguration, LocationCallback listener) {
        this.platformConfiguration = platformConfiguration;
        this.listener = listener;
    }

    public void requestLocation() {
        // Any exception, such as a missing location permission or a null provider when none is
        // enabled, ends the request quietly, with no error reported.
        try {
            // A listener left over from an earlier call is removed before a new one is made, so
            // repeated calls do not stack pending updates.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager = (LocationManager) this.platformConfiguration.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);

            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        if (listener != null) {
                            listener.onLocationReceived(location);
                        }
                    }
                    Logger.debug(location);
                    // The listener unregisters itself even when the location is null, so at most
                    // one update is handled.
                    locationManager.removeUpdates(locationListener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Logger.debug(provider);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Logger.debug(provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Logger.debug(provider);
                }
            };
            String bestProvider = getBestProvider(this.platformConfiguration.getContext());
            Logger.debug("provider:", bestProvider);
            Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastLocation != null) {
                if (listener != null) {
                    listener.onLocationReceived(lastLocation);
                }
            }
            // A null looper makes the update arrive on the calling thread's looper, so this has to
            // be called from a thread that has one.
            locationManager.requestSingleUpdate(bestProvider, locationListener, null);
        } catch (Exception e) {
        }
    }

    private String getBestProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        // Passing true limits the choice to enabled providers, so this can return null when no
        // provider fits.
        return locationManager.getBestProvider(criteria, true);
    }
}
