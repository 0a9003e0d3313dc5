// Stand-in for the Flutter engine's io.flutter.embedding.android.ExclusiveAppComponent (the engine
// is not served). Only the members the app calls.
package io.flutter.embedding.android;

import androidx.annotation.NonNull;

/**
 * An app component (an Activity) that the engine is attached to; only one at a time.
 */
public interface ExclusiveAppComponent<T> {

    // Called by the engine when another component takes it over.
    void detachFromFlutterEngine();

    @NonNull
    T getAppComponent();
}
