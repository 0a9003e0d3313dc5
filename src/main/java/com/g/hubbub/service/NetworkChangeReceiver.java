/*
 * Turns each connectivity broadcast into one online/offline flag and passes it to whatever
 * listener is stored in the static connectivityListener field; isConnected can also be called on
 * its own to poll the current state.
 */
package com.g.hubbub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by screens for connectivity changes; tells the listener set through
 * HubbubApplication.setConnectivityListener whether the device is online now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    /**
     * Static, so it is shared by every receiver instance and holds one listener at a time; setting
     * a new one replaces the old, and while it is null broadcasts are received but nobody is told.
     */
    public static NetworkChangeListener connectivityListener;

    public interface NetworkChangeListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);
        if (connectivityListener != null) {
            connectivityListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Returns false both when the connectivity service is unavailable and when there is no active
     * network, so callers cannot tell "offline" from "unknown".
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
