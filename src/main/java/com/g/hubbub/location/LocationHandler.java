package com.g.hubbub.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.g.hubbub.interfaces.InterfaceLocationReturned;

/**
 * One search for the device's current location through the platform location providers (GPS and
 * network). The first fix accurate enough is returned; when the search times out, the best
 * inaccurate fix (or the last known one) is handed over instead, or the timeout is reported with
 * whether location permission and settings were on. Callbacks run on the main thread.
 */
public class LocationHandler implements LocationListener {

    private static final String TAG = "LocationHandler";

    /**
     * The search lasts 30 * 1000 ms, half a minute; a fix must be within 100 metres; a cached fix
     * may be 120,000 ms, two minutes, old.
     */
    public static final long SEARCH_TIMEOUT = 30 * 1000;
    public static final float ACCURATE_ENOUGH_METRES = 100;
    // A cached fix younger than this is returned at once unless a fresh one is forced.
    public static final long CACHED_FIX_MAX_AGE = 2 * 60 * 1000;

    public Context context;
    public InterfaceLocationReturned callback;
    public boolean forceFreshLocation;
    public LocationManager locationManager;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Location bestInaccurateLocation;
    public boolean searching = false;
    public boolean locationAvailable = false;

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            searchTimedOut();
        }
    };

    public LocationHandler(Activity activity, InterfaceLocationReturned callback, boolean forceFreshLocation) {
        // Only the application context is kept.
        this.context = activity.getApplicationContext();
        this.callback = callback;
        this.forceFreshLocation = forceFreshLocation;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The constructor starts the search, so requestCurrentLocation can drop the instance. The
        // pending timeout and the listener keep it reachable.
        startSearch();
    }

    public static void requestCurrentLocation(Activity activity, InterfaceLocationReturned callback, boolean forceFreshLocation) {
        new LocationHandler(activity, callback, forceFreshLocation);
    }

    public final void startSearch() {
        searching = true;
        // This is read once; the timeout reports this value, not a fresh check.
        locationAvailable = hasLocationPermission(context) && isLocationEnabled(context);
        // Without permission or location settings, the search simply times out.
        handler.postDelayed(timeoutRunnable, SEARCH_TIMEOUT);
        if (!locationAvailable)
            return;

        if (!forceFreshLocation) {
            final Location cached = getLastKnownLocation();
            // Age is measured on elapsed realtime, so wall clock changes do not skew it.
            if (cached != null && isAccurate(cached) && getAgeMillis(cached) < CACHED_FIX_MAX_AGE) {
                // It is posted rather than called directly, so the callback never runs before the
                // constructor returns. onLocationChanged then cancels the pending timeout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationChanged(cached);
                    }
                });
                return;
            }
        }

        // Both providers listen at once, and the first accurate fix from either wins. With neither
        // enabled, only the timeout ends the search.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.e(TAG, "No permission for " + provider, e);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (!searching)
            return;
        if (isAccurate(location)) {
            // Stopping first means no later fix or timeout can call back a second time.
            stopSearch();
            callback.locationReturned(location);
        } else if (bestInaccurateLocation == null || location.getAccuracy() < bestInaccurateLocation.getAccuracy()) {
            bestInaccurateLocation = location;
        }
    }

    public final void searchTimedOut() {
        if (!searching)
            return;
        stopSearch();
        // The last known fix is tried only when location was available at the start. It may be
        // older than CACHED_FIX_MAX_AGE and is handed over as inaccurate.
        Location fallback = bestInaccurateLocation != null ? bestInaccurateLocation : (locationAvailable ? getLastKnownLocation() : null);
        if (fallback != null) {
            callback.inaccurateLocationFound(fallback, true);
        } else {
            callback.locationSearchTimeout(locationAvailable);
        }
    }

    public final void stopSearch() {
        searching = false;
        handler.removeCallbacks(timeoutRunnable);
        locationManager.removeUpdates(this);
    }

    // The newest last known fix of the GPS and network providers, or null.
    public final Location getLastKnownLocation() {
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix is picked by wall-clock getTime, unlike getAgeMillis.
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (SecurityException | IllegalArgumentException e) {
                // A failing provider is skipped; the other may still give a fix.
                Log.e(TAG, "No last location from " + provider, e);
            }
        }
        return newest;
    }

    public static boolean isAccurate(Location location) {
        return !location.hasAccuracy() || location.getAccuracy() <= ACCURATE_ENOUGH_METRES;
    }

    public static long getAgeMillis(Location location) {
        // Nanoseconds to milliseconds: a fix taken 90 s ago gives 90,000,000,000 / 1,000,000 =
        // 90,000.
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission counts.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // True when the device's location setting is on.
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    // True when at least amountOfTime milliseconds have passed since the time sinceTime (millis).
    public static boolean hasXAmountOfTimePassed(long amountOfTime, long sinceTime) {
        // With amountOfTime 60,000 and sinceTime 10 s ago this is false; exactly 60 s counts as
        // passed.
        return System.currentTimeMillis() - sinceTime >= amountOfTime;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Deprecated by the platform; kept for API levels that still call it.
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // Updates already flow from the providers that were on.
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // The search goes on with the other provider or times out.
    }
}
