/*
 * Returns the tour list from the app configuration controller, after obtaining the controller
 * instance with the given context.
 */
package com.g.hubbub.utils;

import android.content.Context;

import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.model.TourModel;

import java.util.ArrayList;

/**
 * The visitor tours of the app's configuration.
 */
public class TourUtils {

    private static final String TAG = "TourUtils";

    public static ArrayList<TourModel> getAvailableTours(Context context) {
        AppConfigController.getInstance(context);
        return AppConfigController.getTours();
    }
}
