/*
 * Reports whether the device currently has a connected network, using the platform connectivity
 * service through the application context; a missing service or no active network both give false.
 */
package com.g.hubbub.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check.
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    // True when a network is connected.
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
