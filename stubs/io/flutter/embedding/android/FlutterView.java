// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterView (the engine is not
// served). A plain view that shows the name of the screen (route) its engine was last asked to
// show; it draws no Flutter screens.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {

    public TextView screenName;
    public FlutterEngine attachedEngine;

    public FlutterView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        screenName = new TextView(context);
        screenName.setTextColor(Color.BLACK);
        screenName.setTextSize(18);
        screenName.setGravity(Gravity.CENTER);
        addView(screenName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Re-attaching the same engine sets it again and shows its route once more here, whereas
     * Flutter's view returns early in that case.
     */
    public void attachToFlutterEngine(FlutterEngine engine) {
        if (attachedEngine != null && attachedEngine != engine)
            detachFromFlutterEngine();
        attachedEngine = engine;
        engine.attachedView = this;
        showScreen(engine.getNavigationChannel().getCurrentRoute());
    }

    public void detachFromFlutterEngine() {
        if (attachedEngine != null && attachedEngine.attachedView == this)
            attachedEngine.attachedView = null;
        attachedEngine = null;
    }

    public boolean isAttachedToFlutterEngine() {
        return attachedEngine != null;
    }

    // Stand-in only: shows the name of the screen the engine was asked to show.
    public final void showScreen(String route) {
        screenName.setText(route == null ? "" : route);
    }
}
