package com.g.hubbub.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;

/**
 * Gets the location permission and the device location setting the app needs. The listener
 * hears whether both are in place. Resolutions of the location setting come back to the
 * activity as request code 101 (from init) or 103 (from checkAppPermissions); their callers then
 * call init() again.
 */
public class AppPermissionController {

    private static final String TAG = "AppPermissionController";
    public static final int RC_LOCATION_PERMISSION = 102;
    public static final int RC_LOCATION_SETTINGS = 101;
    public static final int RC_LOCATION_SETTINGS_CHECK = 103;

    public interface AppPermissionListener {
        void onPermissionGranted();

        void onPermissionsDenied();
    }

    private final Activity activity;
    private final AppPermissionListener listener;

    /**
     * Each call makes a new instance bound to this activity and listener; there is no shared
     * instance.
     */
    public static AppPermissionController getInstance(Activity activity, AppPermissionListener listener) {
        return new AppPermissionController(activity, listener);
    }

    private AppPermissionController(Activity activity, AppPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Asks for the permission when missing, else makes sure location is switched on.
    public final void init() {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERMISSION);
            // Denied is reported at once, before the user answers. The answer reaches the activity
            // with request code 102.
            listener.onPermissionsDenied();
            return;
        }
        requestLocationSettings(RC_LOCATION_SETTINGS);
    }

    // Like init, for a check made again later (e.g. after the network changed).
    public final void checkAppPermissions() {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERMISSION);
            listener.onPermissionsDenied();
            return;
        }
        requestLocationSettings(RC_LOCATION_SETTINGS_CHECK);
    }

    // Asks the system to switch location on when it is off.
    public final void displayLocationSettingsRequest() {
        // This uses the same request code as init, so its result is handled the same way.
        requestLocationSettings(RC_LOCATION_SETTINGS);
    }

    private void requestLocationSettings(final int requestCode) {
        // This asks for high accuracy at a 10 s interval (5 s at the fastest) only to check the
        // settings. No location updates are requested here.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000)
                .setMinUpdateIntervalMillis(5000)
                .build();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, response -> listener.onPermissionGranted())
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                            // The outcome comes later to the activity under requestCode. The
                            // listener is not told here.
                            return;
                        } catch (IntentSender.SendIntentException sendException) {
                            // no way to ask: counts as denied
                        }
                    }
                    // An error that cannot be resolved, or a dialog that cannot be started, counts
                    // as denied.
                    listener.onPermissionsDenied();
                });
    }
}
