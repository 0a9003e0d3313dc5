package com.g.hubbub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.g.hubbub.BuildConfig;

/**
 * Receives "<application id>.background.RestartService" (sent after a background location fix and
 * when the check-in service is destroyed) and (re)starts the background check-in service, passing
 * the broadcast's extras along.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "RestartServiceReceiver";
    /**
     * Prefixed with the application id, so builds with different ids do not restart each other's
     * service.
     */
    public static final String ACTION_RESTART_SERVICE = BuildConfig.APPLICATION_ID + ".background.RestartService";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (!ACTION_RESTART_SERVICE.equals(intent.getAction()))
            return;
        Intent serviceIntent = new Intent(context, CheckinBackgroundService.class);
        // The broadcast's extras reach the service unchanged.
        if (intent.getExtras() != null)
            serviceIntent.putExtras(intent.getExtras());
        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start services while the app is in the background; the next
            // broadcast from the foreground starts it.
            Log.w(TAG, "Check-in service not started in the background", e);
        }
    }
}
