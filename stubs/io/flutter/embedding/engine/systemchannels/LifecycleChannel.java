// Stand-in for the Flutter engine's io.flutter.embedding.engine.systemchannels.LifecycleChannel
// (the engine is not served). It keeps the last app state sent to the Dart side.
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {

    public String lastState = "";

    public void appIsInactive() {
        lastState = "AppLifecycleState.inactive";
    }

    public void appIsResumed() {
        lastState = "AppLifecycleState.resumed";
    }

    public void appIsPaused() {
        lastState = "AppLifecycleState.paused";
    }

    public void appIsDetached() {
        lastState = "AppLifecycleState.detached";
    }

    // Stand-in only.
    public final String getLastState() {
        return lastState;
    }
}
