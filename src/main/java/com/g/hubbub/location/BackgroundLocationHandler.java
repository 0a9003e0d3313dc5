package com.g.hubbub.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.g.hubbub.interfaces.InterfaceLocationReturned;

/**
 * Network-provider location updates for background work (GPS where network location is off). Every fix accurate enough is handed to
 * locationReturned until stopAllLocationUpdates is called; a search that gets none in time ends
 * with the best inaccurate fix, or with a timeout. Updates and callbacks run on the main looper,
 * so callers on threads without a Looper (workers, timers) still get their answers.
 */
public class BackgroundLocationHandler implements LocationListener {

    private static final String TAG = "BackgroundLocation";

    /**
     * 60 * 1000 ms is one minute. 500 metres is far looser than LocationHandler's 100.
     */
    public static final long SEARCH_TIMEOUT = 60 * 1000;
    public static final float ACCURATE_ENOUGH_METRES = 500;

    public Context context;
    public LocationManager locationManager;
    public InterfaceLocationReturned callback;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Location bestInaccurateLocation;
    public boolean accurateFixReturned = false;
    public boolean retrieving = false;

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            searchTimedOut();
        }
    };

    public BackgroundLocationHandler(Context context) {
        // The application context is kept where there is one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startRetrievingNetworkLocations(InterfaceLocationReturned callback) {
        this.callback = callback;
        retrieving = true;
        // The timeout is posted before the permission and provider checks, so a search that cannot
        // start still ends with locationSearchTimeout.
        handler.postDelayed(timeoutRunnable, SEARCH_TIMEOUT);
        // The network provider, or GPS where network location is off.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (!LocationHandler.hasLocationPermission(context) || provider == null)
            return;
        try {
            // A fix is asked for every second, with no distance filter, until
            // stopAllLocationUpdates.
            locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
    }

    public void stopAllLocationUpdates() {
        retrieving = false;
        handler.removeCallbacks(timeoutRunnable);
        // retrieving false also drops fixes already queued on the main looper.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (!retrieving)
            return;
        // A fix without an accuracy counts as accurate.
        if (!location.hasAccuracy() || location.getAccuracy() <= ACCURATE_ENOUGH_METRES) {
            accurateFixReturned = true;
            // Only the timeout is cancelled; updates go on, and each later accurate fix is handed
            // over too.
            handler.removeCallbacks(timeoutRunnable);
            callback.locationReturned(location);
        } else if (bestInaccurateLocation == null || location.getAccuracy() < bestInaccurateLocation.getAccuracy()) {
            bestInaccurateLocation = location;
        }
    }

    public final void searchTimedOut() {
        // After any accurate fix the timeout reports nothing.
        if (!retrieving || accurateFixReturned)
            return;
        if (bestInaccurateLocation != null) {
            callback.inaccurateLocationFound(bestInaccurateLocation, true);
        } else {
            // Passes whether permission and location settings are on now.
            callback.locationSearchTimeout(LocationHandler.hasLocationPermission(context)
                    && LocationHandler.isLocationEnabled(context));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Deprecated by the platform; kept for API levels that still call it.
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // Updates resume by themselves.
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // The search times out unless the provider comes back.
    }
}
