package com.g.hubbub.videorecorder.media;

import android.util.Log;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.profile_Content.ProfileContent;

import java.io.File;

/**
 * Where the camera writes a capture: the raw content file of the post being made, so the screens
 * that edit and upload the post find it under the same temporary id.
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    /**
     * The file for a new photo or video of the given temporary post. A file left by an earlier
     * capture is removed first, so the file exists afterwards only if this capture was written.
     * null when the folder can't be made.
     */
    public static File getOutputMediaFile(String temporaryUserpostId, ProfileContent.CONTENT_TYPE type) {
        // type is only logged: photos and videos of one temporary post share this one path.
        File file = new File(SettingsController.getPathForRawContent(temporaryUserpostId));
        File dir = file.getParentFile();
        // If mkdirs fails, even because another caller made the folder first, the result is null.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir);
            return null;
        }
        // Returning null when the old file can't be removed keeps a stale file from passing as
        // this capture.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "Cannot replace " + file);
            return null;
        }
        Log.d(TAG, "Output for " + type + ": " + file);
        return file;
    }
}
