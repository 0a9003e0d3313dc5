/*
 * Runs a long-lived background service that periodically requests a network location and hands
 * each fix to a CheckinController. onCreate takes a partial wake lock, builds the controller and
 * starts a Timer. Every 18 seconds the timer checks whether TIME_BETWEEN_LOCATION_SCANS minutes
 * have passed since lastLocationTime, and if so starts a new location search. A returned fix stops
 * location updates, is broadcast with its coordinates on the restart action, and is passed to the
 * controller. onDestroy tears this down and broadcasts the restart action; onStartCommand returns
 * START_STICKY.
 */
package com.g.hubbub.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.location.BackgroundLocationHandler;
import com.g.hubbub.location.LocationHandler;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.util.Timer;
import java.util.TimerTask;

public class CheckinBackgroundService extends Service {
	public Context context;

	/**
	 * Set when a search starts, not when a fix arrives, so the interval is measured between search
	 * starts.
	 */
	public long lastLocationTime = 0; // the time in millies the location was
										// last updated on

	public BackgroundLocationHandler locationHandler;
	public CheckinController checkinController;

	public Timer timer;
	public PowerManager.WakeLock wakeLock;

	public static double DISTANCE_BETWEEN_HOTSPOT_SCANS = 20000;
	public static long TIME_UNTIL_RECHECKIN = 60 * 60 * 1000;
	public static double DISTANCE_BETWEEN_NODE_CHECKIN = 20;

	/**
	 * 60 minutes, which minutesToMillies turns into 3,600,000 ms for the timer check.
	 */
	public static double TIME_BETWEEN_LOCATION_SCANS = 60; // minutes to wait in
															// between location
															// updates
	public static double DISTANCE_BETWEEN_PARTNERED_HUB_DIMENSION_SCANS = 10000;
	public static double DEFAULT_DISTANCE_ACCURACY_ERROR = 15.0;
	public static long TIME_UNTIL_RESCAN_FOR_PARTNERED_HUBS = 60 * 60 * 1000;
	public static double TIME_BETWEEN_WIFI_SCANS = 24 * 60 * 60 * 1000;

	public static void restartLocationUpdate(CheckinBackgroundService service) {
		service.retrieveNetworkLocation();
	}

	public final void retrieveNetworkLocation() {
		// Each call replaces the field with a new handler. The callbacks read the field, so they
		// act on whichever handler is current when they fire.
		locationHandler = new BackgroundLocationHandler(context);
		locationHandler.startRetrievingNetworkLocations(new InterfaceLocationReturned() {

			@Override
			public void locationSearchTimeout(boolean locationAvailable) {
				// The search ends without a fix, so the next attempt waits for the first timer
				// tick after the interval.
				locationHandler.stopAllLocationUpdates();

			}

			@Override
			public void locationReturned(Location location) {
				if (location != null) {
					Log.d("CheckinBGService", "Location returned " + location.getLatitude() + ", "
							+ location.getLongitude());
					if (locationHandler != null)
						locationHandler.stopAllLocationUpdates();
					// The broadcast carries checkRegions=true and the lat/lng doubles. setPackage
					// limits delivery to this app's own package.
					Intent i = new Intent("com.heyhub.guinnesspartnership.background.RestartService");
					i.setPackage(getPackageName());
					i.putExtra("checkRegions", true);
					i.putExtra("lat", location.getLatitude());
					i.putExtra("lng", location.getLongitude());
					sendBroadcast(i);

					checkinController.checkBackgroundLocation(location);
				}

			}

			@Override
			public void inaccurateLocationFound(Location location, boolean timedOut) {
				// An inaccurate fix is handled as a timeout: it is dropped and updates stop, with
				// timedOut passed on as locationAvailable.
				locationSearchTimeout(timedOut);

			}
		});
		lastLocationTime = System.currentTimeMillis();
	}

	// =========================================================
	// Service Methods
	// =========================================================

	public class LocalBinder extends Binder {
		public CheckinBackgroundService getService() {
			return CheckinBackgroundService.this;
		}
	}

	/**
	 * getService returns the service object itself, so a client bound in the same process can call
	 * its public members directly.
	 */
	public IBinder mBinder = new LocalBinder();

	// The function that is called when the service is bound to an activity
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	// The function that is called when the service is created
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("CREATING SERVICE");
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
		// Acquired with no timeout, so the CPU stays awake until onDestroy releases the lock.
		wakeLock.acquire();
		context = getApplicationContext();
		checkinController = new CheckinController(context);
		WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Runs last because the timer task and the initial check need context and
		// checkinController to be set.
		startBackgroundCheckins();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("CheckinBGService", "ondestroy!");
		// The polling, the location search and the wake lock end with the service; the restart
		// below starts them again in onCreate.
		timer.cancel();
		if (locationHandler != null)
			locationHandler.stopAllLocationUpdates();
		wakeLock.release();
		Intent i = new Intent("com.heyhub.guinnesspartnership.background.RestartService");
		i.setPackage(getPackageName());
		sendBroadcast(i);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CheckinBGService", "onStartCommand");
		ToolsAndFunctions.printExtras(intent, context);
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				boolean updated = extras.getBoolean("WIFI_RESULTS_UPDATED");

				// no need to keep those values
				if (extras != null) {
					// Clears the extras Bundle taken from the start intent.
					extras.clear();
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and restarts polling.
		return Service.START_STICKY; // restart the service if it gets killed

	}

	// =========================================================
	// Location Updater Methods
	// =========================================================

	// Starts the background location checking service
	public void startBackgroundCheckins() {

		// Cancelling the previous timer stops two timers from polling in parallel if this method
		// is called again.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		timer = new Timer();

		// The initial delay and the period are both minutesToMillies(.3) = 18,000 ms. The location
		// search itself only runs once the 60-minute interval has passed.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.d("CheckinBGService", "Starting background location update service");
				if (LocationHandler.hasXAmountOfTimePassed(
						minutesToMillies(TIME_BETWEEN_LOCATION_SCANS), lastLocationTime))
					restartLocationUpdate(CheckinBackgroundService.this);
				else
					Log.d("CheckinBGService", "Location check in "
							+ (System.currentTimeMillis() - lastLocationTime) + "/"
							+ (lastLocationTime + minutesToMillies(TIME_BETWEEN_LOCATION_SCANS)));

			}
		}, minutesToMillies(.3), minutesToMillies(.3));

		// check last location
		Location loc = SettingsController.getLastLocation(context);
		// Checks the stored last location right away, before the first timer tick 18 seconds
		// later.
		checkinController.checkBackgroundLocation(loc);

	}

	// =========================================================
	// Utils
	// =========================================================

	// convert minutes to milliseconds
	public long minutesToMillies(double minutes) {
		// The result is truncated toward zero by the cast, for example 0.3 minutes gives 0.3 * 60
		// * 1000 = 18,000 ms.
		return (long) (minutes * 60 * 1000);
	}

}
