package com.g.hubbub.flutter.utils;

import android.text.TextUtils;

import com.g.hubbub.BuildConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names shared with the Dart side: the method channel (the bridge) and the screen keys.
 */
public class FlutterUtils {

    private static final String TAG = "FlutterUtils";
    /**
     * The Dart side must open its channel under exactly this name.
     */
    public static final String BRIDGE = BuildConfig.APPLICATION_ID + "/flutter_bridge";

    // Dashboard views and named destinations that are Flutter screens, keyed by their own name.
    public static final Set<String> FLUTTER_SCREENS = new HashSet<>(Arrays.asList(
            "user_profile", "indoor_map", "queue_admin", "visitor_queue", "hangouts", "room_bookings",
            "concierge", "image_gallery", "events", "keyless_entry", "directory", "visitor_tours",
            "SitePass", "issue_tracker", "issue_tracker_new", "gts_visitor", "gts_create",
            "content_menu", "show_membership", "visitor_keypad", "menu", "package_delivery",
            "marketplace", "home_screen", "billing", "goods_order_confirmed", "poll_survey",
            "tourMenu", "message_window", "community_screen"));

    public static String getFlutterBridge() {
        return BRIDGE;
    }

    /**
     * The Flutter screen key for a destination, or "" when the destination is no Flutter screen.
     * A hub ("community") is shown by the community screen.
     */
    public static String getFlutterViewKeyForScreen(String destination) {
        // Example: "events" gives "events", "community" gives "community_screen", and "Events"
        // gives "" because the lookup is case-sensitive.
        if (TextUtils.isEmpty(destination))
            return "";
        // This is checked before the set because "community" itself is not in it.
        if (destination.equals("community"))
            return "community_screen";
        return FLUTTER_SCREENS.contains(destination) ? destination : "";
    }
}
