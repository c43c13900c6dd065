// Plain stand-in for Play services' FusedLocationProviderClient: LocationManager's GPS provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Succeeds with the GPS provider's last known location, which may be null. */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** A callback asked for again replaces its earlier request. */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(List.of(location)));
        try {
            // Only the request's interval reaches the provider here, and its priority is dropped.
            // The Play services client does take priority into account.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getIntervalMillis(), 0f, listener, looper);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
