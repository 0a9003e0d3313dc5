/*
 * Runs on the JobIntentService worker thread and turns the asynchronous location search into a
 * blocking wait. Whichever callback fires first stores at most one Location in a shared
 * one-element array and releases a latch. The worker then saves that fix and passes it to
 * CheckinController. If the wait ends with no location, nothing is saved or sent.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.location.BackgroundLocationHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asked for by a location-update push: finds the device's current location, saves it as the last
 * location and hands it to the check-in controller, which sends it to the server.
 */
public class UpdateUserLocationIntentService extends JobIntentService {

    private static final String TAG = "UpdateUserLocation";
    /**
     * JobIntentService keys work by id, so this must differ from the other services' ids (the
     * upload services use 7101 to 7103).
     */
    public static final int JOB_ID = 2001;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UpdateUserLocationIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        // A one-element array because the anonymous callbacks can only capture effectively final
        // locals; a latch count of 1 means the first callback to fire releases the wait.
        final Location[] found = new Location[1];
        final CountDownLatch searchDone = new CountDownLatch(1);
        final BackgroundLocationHandler locationHandler = new BackgroundLocationHandler(context);
        locationHandler.startRetrievingNetworkLocations(new InterfaceLocationReturned() {
            @Override
            public void locationReturned(Location location) {
                locationHandler.stopAllLocationUpdates();
                found[0] = location;
                searchDone.countDown();
            }

            @Override
            public void inaccurateLocationFound(Location location, boolean timedOut) {
                // A rough position still tells the server more than none.
                locationHandler.stopAllLocationUpdates();
                found[0] = location;
                searchDone.countDown();
            }

            @Override
            public void locationSearchTimeout(boolean locationAvailable) {
                locationHandler.stopAllLocationUpdates();
                searchDone.countDown();
            }
        });

        try {
            // Waits at most five seconds beyond the handler's own search timeout, so a missed
            // timeout callback cannot block the worker forever; the await result is ignored
            // because found[0] alone decides what follows.
            searchDone.await(BackgroundLocationHandler.SEARCH_TIMEOUT + 5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the job framework; execution still continues with
            // whatever was found so far.
            Thread.currentThread().interrupt();
        }
        // Stops updates again for the case where the wait timed out before any callback ran.
        locationHandler.stopAllLocationUpdates();

        Location location = found[0];
        if (location == null) {
            Log.d(TAG, "No location found");
            return;
        }
        // The fix is stored as the last location before the check-in controller is called with it.
        SettingsController.saveLastLocation(context, location);
        new CheckinController(context).checkBackgroundLocation(location);
    }
}
