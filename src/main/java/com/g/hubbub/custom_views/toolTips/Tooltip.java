package com.g.hubbub.custom_views.toolTips;

/**
 * Tips shown next to a view (ToolsAndFunctions.showPopTip draws them); Gravity is the side of
 * the anchor where a tip appears.
 */
public class Tooltip {

    private static final String TAG = "Tooltip";

    public enum Gravity {
        TOP, BOTTOM
    }
}
