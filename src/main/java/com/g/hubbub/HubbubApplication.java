package com.g.hubbub;

import android.app.Application;
import android.util.Log;

import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.service.NetworkChangeReceiver;

/**
 * The application: a singleton that keeps two warm Flutter engines for the whole process, the
 * primary one for the dashboard and the secondary one for the private message screen.
 */
public class HubbubApplication extends Application {

    private static final String TAG = "HubbubApplication";

    public static HubbubApplication instance;

    public FlutterDelegate flutterDelegate;
    public FlutterDelegate flutterDelegateSecondary;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startFlutterEngines();
    }

    public static HubbubApplication getInstance() {
        return instance;
    }

    /**
     * Both engines start running here, before any activity asks for them.
     */
    public final void startFlutterEngines() {
        flutterDelegate = new FlutterDelegate(this);
        flutterDelegateSecondary = new FlutterDelegate(this);
        Log.d(TAG, "Flutter engines started");
    }

    public FlutterDelegate getFlutterDelegate() {
        return flutterDelegate;
    }

    public FlutterDelegate getFlutterDelegateSecondary() {
        return flutterDelegateSecondary;
    }

    /**
     * The screen told about connectivity changes by NetworkChangeReceiver.
     */
    public void setConnectivityListener(NetworkChangeReceiver.NetworkChangeListener listener) {
        NetworkChangeReceiver.connectivityListener = listener;
    }
}
