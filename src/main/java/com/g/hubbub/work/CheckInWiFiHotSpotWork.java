package com.g.hubbub.work;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.g.hubbub.service.CheckinController;

/**
 * Periodic work (on an unmetered network) that checks the user in by the Wi-Fi network the device
 * is connected to.
 */
public class CheckInWiFiHotSpotWork extends Worker {

    public static final String TAG = "CheckInWiFiHotSpotWork";
    // What the platform reports when the network's name or address is hidden from the app.
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    public static final String HIDDEN_BSSID = "02:00:00:00:00:00";

    public Context context;

    public CheckInWiFiHotSpotWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi is not a failure. Returning success keeps WorkManager from retrying, and the
        // next period checks again.
        if (wifiManager == null || !wifiManager.isWifiEnabled())
            return Result.success();

        WifiInfo info = wifiManager.getConnectionInfo();
        // Network id -1: not connected to any Wi-Fi network.
        if (info == null || info.getNetworkId() == -1)
            return Result.success();

        String ssid = info.getSSID();
        // The platform wraps a name it can read as text in double quotes, so "\"Dock\"" becomes
        // Dock. The length check keeps a lone quote from reaching substring(1, 0), which would
        // throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        if (UNKNOWN_SSID.equals(ssid) || (ssid != null && ssid.isEmpty()))
            ssid = null;
        String bssid = info.getBSSID();
        if (HIDDEN_BSSID.equals(bssid))
            bssid = null;
        // Both the name and the address are hidden, so there is nothing to check in by.
        if (ssid == null && bssid == null)
            return Result.success();

        Log.d(TAG, "Checking in by Wi-Fi " + ssid + " / " + bssid);
        // The address is passed in lower case, and a hidden address stays null.
        new CheckinController(context).checkInByWifiNetwork(ssid, bssid == null ? null : bssid.toLowerCase());
        return Result.success();
    }
}
