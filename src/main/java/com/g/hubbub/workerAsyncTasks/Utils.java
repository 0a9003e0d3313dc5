package com.g.hubbub.workerAsyncTasks;

import android.content.Context;

/**
 * Small helpers for the background tasks and views.
 */
public class Utils {

    private static final String TAG = "Utils";

    // density-independent pixels to pixels, rounded
    public static int dpToPx(int dp, Context context) {
        // At density 1.5, 3 dp is 4.5 px, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
