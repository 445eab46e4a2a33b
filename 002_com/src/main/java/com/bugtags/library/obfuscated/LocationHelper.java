package com.bugtags.library.obfuscated;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * @exclude
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    /**
     * Package-private, so code in this package may swap the callback.
     */
    LocationCallback listener;
    private PlatformConfiguration agentConfiguration;
    private LocationManager locationManager;
    private LocationListener locationListener;

    public LocationHelper(PlatformConfiguration agentConfiguration, LocationCallback listener) {
        this.agentConfiguration = agentConfiguration;
        this.listener = listener;
    }

    public void requestLocation() {
        try {
            // Removes the previous listener before replacing it, so repeated calls keep at most
            // one update request.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            this.locationManager = (LocationManager) agentConfiguration.getContext().getSystemService
                    (Context.LOCATION_SERVICE);
            this.locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {// 位置改变
                    if (location != null && listener != null) {
                        listener.onLocationReceived(location);
                    }
                    Logger.d(location);
                    locationManager.removeUpdates(locationListener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Logger.d(provider);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Logger.d(provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Logger.d(provider);
                }
            };
            String provider = selectProvider(agentConfiguration.getContext());
            Logger.d("provider:", provider);
            // The cached fix is delivered at once, before the fresh one arrives.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && listener != null) {
                listener.onLocationReceived(location);
            }
            // A null looper means the callback runs on the calling thread's looper, which must
            // exist.
            locationManager.requestSingleUpdate(provider, locationListener, null);
        } catch (Exception e) {
        }
    }

    private String selectProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService
                (Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        // Only enabled providers are considered. The result is null when none matches.
        String provider = locationManager.getBestProvider(criteria, true);
        return provider;
    }

}
