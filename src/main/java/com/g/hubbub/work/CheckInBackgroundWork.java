/*
 * Runs as background work that fetches one network location, passes it on for a check-in, and
 * returns only once the search ends. doWork creates the check-in controller, starts the search,
 * then blocks on a one-shot latch. A usable fix stops location updates, broadcasts a restart
 * request carrying the coordinates, and hands the fix to the controller before releasing the
 * latch. An inaccurate fix or a timeout stops updates and releases the latch without passing
 * anything on.
 */
package com.g.hubbub.work;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.location.BackgroundLocationHandler;
import com.g.hubbub.service.CheckinController;

import java.util.concurrent.CountDownLatch;

public class CheckInBackgroundWork extends Worker {

    public static final String TAG = "CheckInBackgroundWork";

    public Context context;
    public BackgroundLocationHandler locationHandler;
    public CheckinController checkinController;
    // Counted down once the search has handed on a fix or ended without one.
    public CountDownLatch searchEnded = new CountDownLatch(1);

    public CheckInBackgroundWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    public static String getTag(){
        return TAG;
    }

    public final void startLocationSearch(){
        // A new handler is created for each search, replacing any earlier one held in the field.
        locationHandler = new BackgroundLocationHandler(context);
        locationHandler.startRetrievingNetworkLocations(new InterfaceLocationReturned() {
            @Override
            public void locationReturned(Location location) {
                if(location != null) {
                    Log.d(getTag(), "Location returned " + location.getLatitude() + ", " + location.getLongitude());

                    if(locationHandler != null){
                        locationHandler.stopAllLocationUpdates();
                    }

                    // Ask the background service to restart and check regions for this location
                    Intent restartServiceIntent = new Intent("com.heyhub.guinnesspartnership.background.RestartService");
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // same app.
                    restartServiceIntent.setPackage(context.getPackageName());
                    restartServiceIntent.putExtra("checkRegions", true);
                    restartServiceIntent.putExtra("lat", location.getLatitude());
                    restartServiceIntent.putExtra("lng", location.getLongitude());
                    context.sendBroadcast(restartServiceIntent);

                    // Relies on doWork having created the controller before the search started.
                    checkinController.checkBackgroundLocation(location);
                    searchEnded.countDown();
                }
            }

            @Override
            public void inaccurateLocationFound(Location location, boolean timeout) {
                // An inaccurate fix is dropped and ends the search the same way a timeout does.
                locationSearchTimeout(timeout);
            }

            @Override
            public void locationSearchTimeout(boolean locationAvailable) {
                locationHandler.stopAllLocationUpdates();
                searchEnded.countDown();
            }
        });
    }

    @NonNull
    @Override
    public Result doWork() {
        // Must come before the search starts, because the location callback uses the controller.
        checkinController = new CheckinController(context);
        startLocationSearch();
        // The work stays running until the search has handed on a fix or timed out.
        try {
            // This blocks the worker's background thread.
            searchEnded.await();
        } catch (InterruptedException e) {
            // An interrupted wait reports retry, so WorkManager can run the work again later.
            return Result.retry();
        }
        return Result.success();
    }
}
