/*
 * Listens for device location and keeps the latest latitude and longitude, starting as soon as it
 * is constructed. getLocation registers this object with each enabled GPS or network provider and
 * seeds the values from a last known fix. Callers check isGetLocation before reading getLat and
 * getLng, and call stopUsingGPS to unregister.
 */
package com.taldazo.alumni.mjramp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class GPSInfo implements LocationListener {
    Context mContext;
    LocationManager locationManager;
    boolean isGetLocation = false;
    double lat, lng;

    public GPSInfo(Context context) {
        mContext = context;
        getLocation();
    }

    void getLocation() {
        // Gives up only when both permissions are missing, because either one is enough. On this
        // early return nothing is registered and isGetLocation stays false.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("GPSInfo", "위치 권한 없음");
            return;
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network, and each enabled provider is registered for updates at most
        // every 1000 ms and every 1 m of movement.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 1, this);
                Location location = locationManager.getLastKnownLocation(provider);
                // The first seed sets isGetLocation, so a cached GPS fix keeps the network's
                // cached fix from overwriting it; later live updates from either provider still
                // overwrite the values.
                if (location != null && !isGetLocation) {
                    onLocationChanged(location);
                }
            }
        }
    }

    //위치 업데이트 해제
    void stopUsingGPS() {
        // locationManager stays null when permission was missing, and then this does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public void onLocationChanged(Location location) {
        // lat and lng read 0.0 until the first fix arrives, which is what isGetLocation guards
        // against.
        lat = location.getLatitude();
        lng = location.getLongitude();
        isGetLocation = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
