package com.g.hubbub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a push starts: the push host delivers each data message as a broadcast whose extras are
 * the payload's keys (plus the host's own "from", "collapse_key", "google.*" and "gcm.*" keys,
 * which are left out). A payload that says the hubs' Wi-Fi data changed (WIFI_RESULTS_UPDATED)
 * goes to the background push service, which re-checks the Wi-Fi scan results and routes the
 * rest; every other payload is processed at once by ProcessPushPayLoad.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMessageReceiver";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String WIFI_RESULTS_UPDATED = "WIFI_RESULTS_UPDATED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // Every value is stored as its String.valueOf form. Null values and host keys are dropped.
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !isHostKey(key))
                data.put(key, String.valueOf(value));
        }

        // Routing depends only on the key being present. A value of "false" still goes to the
        // service.
        if (data.containsKey(WIFI_RESULTS_UPDATED)) {
            Bundle payload = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet())
                payload.putString(entry.getKey(), entry.getValue());
            // The service reads this flag as a boolean.
            payload.putBoolean(WIFI_RESULTS_UPDATED, Boolean.parseBoolean(data.get(WIFI_RESULTS_UPDATED)));
            Intent serviceIntent = new Intent(context, PushNotificationsBackgroundService.class);
            serviceIntent.putExtras(payload);
            // The service runs the work later on its own thread. The other branch runs at once, on
            // the thread that called onReceive.
            PushNotificationsBackgroundService.enqueueWork(context, serviceIntent);
        } else {
            new ProcessPushPayLoad(context, data).processPayLoad();
        }
    }

    /**
     * "from" and "collapse_key" must match exactly; the "google." and "gcm." keys are matched by
     * prefix.
     */
    public static boolean isHostKey(String key) {
        return key.equals("from") || key.equals("collapse_key") || key.startsWith("google.") || key.startsWith("gcm.");
    }
}
