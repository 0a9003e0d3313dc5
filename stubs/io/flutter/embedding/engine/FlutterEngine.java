// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine (the engine is not
// served). It runs no Dart code: its Dart executor counts as running once started, its channels
// record what the app sends and let a run or a test answer as the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {

    public final Context context;
    public final DartExecutor dartExecutor;
    public final NavigationChannel navigationChannel;
    public final LifecycleChannel lifecycleChannel;
    public final ActivityControlSurface activityControlSurface;
    // The view currently showing this engine (set by FlutterView.attachToFlutterEngine).
    public FlutterView attachedView;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dartExecutor = new DartExecutor();
        navigationChannel = new NavigationChannel(this);
        lifecycleChannel = new LifecycleChannel();
        activityControlSurface = new ActivityControlSurface();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    /**
     * This only clears the attached Activity, the view and the running flag, whereas Flutter's
     * destroy also releases the native engine and its plugins.
     */
    public void destroy() {
        activityControlSurface.detachFromActivity();
        if (attachedView != null)
            attachedView.detachFromFlutterEngine();
        dartExecutor.stop();
    }
}
