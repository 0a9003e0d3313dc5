// Stand-in for the Flutter engine's io.flutter.embedding.engine.plugins.activity.ActivityControlSurface
// (the engine is not served). It holds the one app component (Activity) the engine is attached to;
// the stand-in engine has no plugins, so results handed to it are consumed by none.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;

public class ActivityControlSurface {

    public ExclusiveAppComponent<Activity> exclusiveActivity;
    public Lifecycle lifecycle;

    // A component taking over from another one detaches the previous one first.
    public void attachToActivity(@NonNull ExclusiveAppComponent<Activity> exclusiveActivity, @NonNull Lifecycle lifecycle) {
        if (this.exclusiveActivity != null && this.exclusiveActivity != exclusiveActivity)
            this.exclusiveActivity.detachFromFlutterEngine();
        this.exclusiveActivity = exclusiveActivity;
        this.lifecycle = lifecycle;
    }

    public void detachFromActivity() {
        exclusiveActivity = null;
        lifecycle = null;
    }

    // No plugin is registered, so no result is consumed.
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        return false;
    }

    // Stand-in only: the Activity the engine is attached to, or null.
    @Nullable
    public final Activity getAttachedActivity() {
        return exclusiveActivity != null ? exclusiveActivity.getAppComponent() : null;
    }
}
