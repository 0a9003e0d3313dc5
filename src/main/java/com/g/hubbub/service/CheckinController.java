/*
 * Two entry points feed one check-in path. checkBackgroundLocation asks the server for outlines
 * near a point and keeps those that contain it. checkScanResults sends one Wi-Fi lookup per
 * scanned network, and checkInByWifiNetwork accepts every hub the server returns. Both end in
 * checkIn, which posts the check-in. On success it adds the linked hub to the temporary dashboard
 * items and sends a local broadcast. Each network call is asynchronous, and the only shared state
 * is the application context.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.storage.HubGeometry;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Checks the user in to the hubs around them: a location is matched against the outlines of the
 * nearby hubs, a Wi-Fi network against the hubs' networks. A check-in is sent to the server, the
 * linked hub is added to the dashboard and the app hears HUB_DIMENSION_CHECK_BROADCAST.
 */
public class CheckinController {

    private static final String TAG = "CheckinController";

    /**
     * Holds the application context, used for settings, system services and broadcasts.
     */
    public Context context;

    public CheckinController(Context context) {
        // Storing the application context keeps a controller created from an Activity from holding
        // that Activity alive.
        this.context = context.getApplicationContext();
    }

    // true when the location lies inside the geometry's polygon of [lat, lng] points
    public static boolean isLocationWithinBounds(Location location, HubGeometry geometry) {
        // A missing location, geometry or point list counts as outside, never as an error.
        if (location == null || geometry == null || geometry.getCoordinates() == null) {
            return false;
        }
        // An empty array skips the loop and returns false.
        double[][] points = geometry.getCoordinates();
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        boolean inside = false;
        // Even-odd ray casting: j trails i, so the first pass tests the edge from the last point
        // to the first, and the polygon is closed even if the last point does not repeat the
        // first. For the square (0,0), (0,2), (2,2), (2,0) and the location (1,1), only edges 1
        // and 3 straddle lng 1. Edge 1 gives a crossing lat of 0, and 1 < 0 is false. Edge 3 gives
        // a crossing lat of 2, and 1 < 2 is true. That is one flip, so the result is inside.
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            double latI = points[i][0], lngI = points[i][1];
            double latJ = points[j][0], lngJ = points[j][1];
            // The straddle test runs first and short-circuits. The division therefore happens only
            // when lngI and lngJ differ, which rules out dividing by zero.
            if ((lngI > lng) != (lngJ > lng)
                    && lat < (latJ - latI) * (lng - lngI) / (lngJ - lngI) + latI) {
                inside = !inside;
            }
        }
        return inside;
    }

    public final void checkBackgroundLocation(final Location location) {
        if (location == null) {
            return;
        }
        // The location is saved before the request, so it is recorded even when the lookup fails.
        SettingsController.saveLastLocation(context, location);
        RetrofitHelper.getApiInterface().getPartneredHubDimensions(SettingsController.getAuthKey(context),
                SettingsController.getUserID(context), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()))
                .enqueue(new RetrofitHelper.ResultCallback<List<HubGeometry>>() {
                    @Override
                    public void onResult(List<HubGeometry> body) {
                        // Every outline that contains the point triggers its own checkIn, so
                        // overlapping outlines produce several check-ins.
                        for (HubGeometry geometry : body) {
                            if (isLocationWithinBounds(location, geometry)) {
                                checkIn(geometry);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "no hub outlines for this location");
                    }
                });
    }

    // the networks the last Wi-Fi scan found
    public final void checkScanResults() {
        // getSystemService can return null, in which case nothing is scanned.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return;
        }
        // Sends one server request per scan result. Networks sharing an SSID but with different
        // BSSIDs each get their own lookup.
        for (ScanResult result : results) {
            checkInByWifiNetwork(result.SSID, result.BSSID);
        }
    }

    public final void checkInByWifiNetwork(String ssid, String bssid) {
        RetrofitHelper.getApiInterface().getWifiHubs(SettingsController.getAuthKey(context),
                SettingsController.getUserID(context), ssid, bssid)
                .enqueue(new RetrofitHelper.ResultCallback<List<HubGeometry>>() {
                    @Override
                    public void onResult(List<HubGeometry> body) {
                        for (HubGeometry geometry : body) {
                            // Unlike the location path, there is no bounds test: every hub the
                            // server returns for the network is checked in.
                            checkIn(geometry);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "no hub for network " + ssid);
                    }
                });
    }

    public final void checkIn(HubGeometry geometry) {
        final Hub hub = geometry.getLinkedHub();
        // Without a linked hub, the geometry's osmId is sent and broadcast in place of a hub id.
        final String hubId = hub != null ? hub.getHubId() : geometry.getOsmId();
        RetrofitHelper.getApiInterface().hubCheckin(SettingsController.getAuthKey(context),
                SettingsController.getUserID(context), hubId, geometry.getDbId())
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        Log.d(TAG, "checked in to " + hubId);
                        // Only a linked hub is added to the dashboard, but the broadcast below is
                        // sent either way.
                        if (hub != null) {
                            Dashboard item = SettingsController.getDashboardItemFromHubGeometry(hub);
                            SettingsController.addToTempDashboardItems(context, item);
                        }
                        Intent intent = new Intent(ConstantValues.HUB_DIMENSION_CHECK_BROADCAST);
                        intent.putExtra(ConstantValues.HUB_DIMENSION_CHECK_INTENT_EXTRA, hubId);
                        // LocalBroadcastManager delivers only to receivers inside this app's
                        // process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "check-in to " + hubId + " failed");
                    }
                });
    }
}
