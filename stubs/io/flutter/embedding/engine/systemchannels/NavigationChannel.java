// Stand-in for the Flutter engine's io.flutter.embedding.engine.systemchannels.NavigationChannel
// (the engine is not served). It records the route calls the app sends to the Dart side and shows
// the name of the last route asked for on the engine's view; it keeps no screens.
package io.flutter.embedding.engine.systemchannels;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

public class NavigationChannel {

    public final FlutterEngine engine;
    public String currentRoute = "";
    public final List<MethodCall> sentCalls = new ArrayList<>();

    public NavigationChannel(@NonNull FlutterEngine engine) {
        this.engine = engine;
    }

    public void setInitialRoute(@NonNull String initialRoute) {
        sentCalls.add(new MethodCall("setInitialRoute", initialRoute));
        showRoute(initialRoute);
    }

    public void pushRoute(@NonNull String route) {
        sentCalls.add(new MethodCall("pushRoute", route));
        showRoute(route);
    }

    public void popRoute() {
        sentCalls.add(new MethodCall("popRoute", null));
    }

    public final void showRoute(String route) {
        currentRoute = route;
        if (engine.attachedView != null)
            engine.attachedView.showScreen(route);
    }

    // Stand-in only: the last route the app asked the engine to show.
    public final String getCurrentRoute() {
        return currentRoute;
    }

    public final List<MethodCall> getSentCalls() {
        return new ArrayList<>(sentCalls);
    }
}
