package com.g.hubbub.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.PermissionModel;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Which runtime permissions the app and its dashboard screens still need.
 */
public class PermissionVerificationController {

    private static final String TAG = "PermissionVerification";
    /**
     * Settings key under which savePendingPermissionCount stores its count.
     */
    public static final String KEY_PENDING_PERMISSION_COUNT = "pending_permission_count";
    // the permission type of camera-based screens (IntroMainDashboard.getCameraPermissionType)
    public static final int CAMERA_PERMISSION_TYPE = 2;

    // the permissions the app asks for
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Saves how many of the app's permissions are not granted yet.
    public static void savePendingPermissionCount(Context context) {
        // The result ranges from 0 to 3, one for each APP_PERMISSIONS entry not granted.
        int count = 0;
        for (String permission : APP_PERMISSIONS) {
            if (!isGranted(context, permission)) {
                count++;
            }
        }
        SettingsController.setAnyInt(context, KEY_PENDING_PERMISSION_COUNT, count);
    }

    public static boolean locationPermissionNotGrantedOrGpsDisabled(Activity activity) {
        // True when location cannot be used: either the permission is missing, or it is granted
        // but GPS is off.
        return !isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION) || !ToolsAndFunctions.isGPSEnabled(activity);
    }

    /**
     * The permissions a screen's requirements name (camera screens always need the camera) that
     * are not granted yet, with the configured texts.
     */
    public static ArrayList<PermissionModel> getFilteredPermissions(Activity activity, List<String> requirements, int permissionType) {
        // The result is not used. The call runs before the static getPermissionModel lookups
        // below.
        AppConfigController.getInstance(activity);
        ArrayList<String> names = new ArrayList<>();
        if (requirements != null) {
            for (String requirement : requirements) {
                // Null entries are skipped, and names are lower-cased and de-duplicated. For
                // example, "Camera" and "camera" give one entry.
                if (requirement != null && !names.contains(requirement.toLowerCase())) {
                    names.add(requirement.toLowerCase());
                }
            }
        }
        // Camera screens get camera added even when their requirements leave it out.
        if (permissionType == CAMERA_PERMISSION_TYPE && !names.contains("camera")) {
            names.add("camera");
        }
        ArrayList<PermissionModel> result = new ArrayList<>();
        for (String name : names) {
            PermissionModel model = AppConfigController.getPermissionModel(name);
            // Names with no configured model are dropped, and so are permissions already granted.
            // The result keeps the order of the requirements.
            if (model != null && !isGranted(activity, model.getPermission())) {
                result.add(model);
            }
        }
        return result;
    }
}
