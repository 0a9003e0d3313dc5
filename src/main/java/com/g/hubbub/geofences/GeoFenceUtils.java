package com.g.hubbub.geofences;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.location.LocationHandler;
import com.g.hubbub.service.CheckinController;

/**
 * Location-based triggers while the dashboard lives: every location fix the device gets (from any
 * app or search, through the passive provider, so it costs no extra battery) is saved as the last
 * location and checked against the hubs by the check-in controller, which checks the user in when
 * the fix lies inside a hub. Fixes closer than MIN_DISTANCE or MIN_TIME to the previous one are
 * not delivered.
 */
public class GeoFenceUtils implements LocationListener {

    private static final String TAG = "GeoFenceUtils";

    /**
     * 60 * 1000 ms is one minute between fixes; MIN_DISTANCE is 20 metres.
     */
    public static final long MIN_TIME = 60 * 1000;
    public static final float MIN_DISTANCE = 20;

    public Activity activity;
    public Context context;
    public LocationManager locationManager;
    public CheckinController checkinController;
    public boolean monitoring = false;

    public static GeoFenceUtils newInstance(Activity activity) {
        GeoFenceUtils geoFenceUtils = new GeoFenceUtils();
        geoFenceUtils.activity = activity;
        // The location service comes from the application context.
        geoFenceUtils.context = activity.getApplicationContext();
        geoFenceUtils.locationManager = (LocationManager) geoFenceUtils.context.getSystemService(Context.LOCATION_SERVICE);
        return geoFenceUtils;
    }

    /**
     * Starts watching the device's fixes when check-ins are on and location may be read; the
     * watching ends with the activity.
     */
    public void init() {
        // The monitoring flag makes repeated init and onStart calls add no second request or
        // observer.
        if (monitoring || !AppConfigController.getInstance(context).isCheckinsEnabled()
                || !LocationHandler.hasLocationPermission(context))
            return;
        // The controller exists before any fix can reach onLocationChanged.
        checkinController = new CheckinController(context);
        try {
            // Fixes are delivered on the main thread.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
            // This is set only once the request succeeded, so stop removes only a listener that
            // was registered.
            monitoring = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Location triggers unavailable", e);
            // monitoring stays false, so a later onStart tries again.
            return;
        }
        // An activity without a lifecycle gets no automatic stop.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        stop();
                    }
                }
            });
        }
    }

    /**
     * The location permission may have been granted since init (the enable-location slide, the
     * permission gate), so watching starts here when it has not yet.
     */
    public void onStart() {
        init();
    }

    public final void stop() {
        if (monitoring) {
            // Clearing monitoring lets init start the watching again.
            locationManager.removeUpdates(this);
            monitoring = false;
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        SettingsController.saveLastLocation(context, location);
        checkinController.checkBackgroundLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Deprecated by the platform; kept for API levels that still call it.
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // The passive provider delivers whatever fixes exist.
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // No fixes arrive until a provider is back on.
    }
}
