package com.g.hubbub.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Media uploads: the helpers the upload services share (read a local file or content uri, send it
 * to the server), and, while the home screen runs, a listener that tells the user of failed uploads.
 */
public class MediaUploadUtils {

    private static final String TAG = "MediaUploadUtils";
    public static final String CONTENT_PHOTO = "photo";
    public static final String CONTENT_VIDEO = "video";
    public static final String CONTENT_FILE = "file";

    /**
     * These are the failure broadcasts the receiver reports. A failure action that is not listed
     * here never reaches the user.
     */
    public static final String[] FAILURE_ACTIONS = {"broadcast_file_upload_failure",
            "broadcast_pm_file_upload_failure", "broadcast_welcome_file_upload_failure",
            "broadcast_hub_admin_file_upload_failure"};

    public boolean showFailureMessages;
    public BroadcastReceiver failureReceiver;

    public MediaUploadUtils(boolean showFailureMessages) {
        this.showFailureMessages = showFailureMessages;
    }

    public final void onStart(final Context context) {
        // A second onStart without onStop keeps the first receiver, so it is never registered
        // twice.
        if (failureReceiver != null) {
            return;
        }
        failureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The failure is logged even when messages are hidden. The id is the temporaryId
                // that uploadResult puts in every result.
                Log.w(TAG, "upload failed: " + intent.getAction() + " " + intent.getStringExtra("dummyUserPostId"));
                if (showFailureMessages) {
                    ToolsAndFunctions.showToast(c, c.getString(R.string.media_upload_failed));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : FAILURE_ACTIONS) {
            filter.addAction(action);
        }
        // The receiver hears local broadcasts only, such as those sent through sendLocalBroadcast;
        // a global sendBroadcast does not reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(failureReceiver, filter);
    }

    public final void onStop(Context context) {
        if (failureReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(failureReceiver);
            // Clearing the field lets a later onStart register again.
            failureReceiver = null;
        }
    }

    // the first of the paths that names an existing file, or null
    public static String firstExisting(String... paths) {
        for (String path : paths) {
            // isFile rather than exists, so directories are skipped.
            if (path != null && path.length() > 0 && new File(path).isFile()) {
                return path;
            }
        }
        return null;
    }

    // photo or video, told from the file name, else from whether it decodes as an image
    public static boolean isImageFile(String path) {
        // path must not be null. The check ignores case, so ".JPG" counts as a photo.
        String lower = path.toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp") || lower.endsWith(".webm")
                || lower.endsWith(".mkv")) {
            return false;
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".webp")) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth stays non-positive for anything that is not an image, so unknown files count as
        // video.
        return options.outWidth > 0;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The caller's stream is always closed, even when reading fails.
            in.close();
        }
    }

    /**
     * Sends one file (a path or a content/file uri) to the server and returns its answer
     * {upload_key, url, thumbnail}, or null when it failed. Runs on the caller's thread.
     */
    public static JsonObject uploadContent(Context context, String pathOrUri, String contentType, String fileName,
                                           String thumbnailKey) {
        try {
            InputStream in;
            // Only these prefixes go through the content resolver; any other string is opened as a
            // file path.
            if (pathOrUri.startsWith("content:") || pathOrUri.startsWith("file:")) {
                in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
            } else {
                in = new java.io.FileInputStream(pathOrUri);
            }
            if (fileName == null) {
                // Without a name, the last path segment is used: "/sdcard/a/b.jpg" gives "b.jpg".
                fileName = Uri.parse(pathOrUri).getLastPathSegment();
            }
            // The whole file is read into memory before sending, so a large video needs that much
            // heap.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), readBytes(in));
            Response<JsonObject> response = RetrofitHelper.getApiInterface().uploadContent(
                    SettingsController.getAuthKey(context), SettingsController.getUserID(context),
                    contentType, fileName, thumbnailKey, body).execute();
            // A successful answer without upload_key also counts as a failure.
            if (response.isSuccessful() && response.body() != null && response.body().has("upload_key")) {
                return response.body();
            }
            Log.e(TAG, "upload answered " + response.code());
        } catch (Exception e) {
            // Every failure, a missing file included, gives null instead of throwing. Called on
            // the main thread, the network call fails and ends here too.
            Log.e(TAG, "upload failed: " + e);
        }
        return null;
    }

    /**
     * Uploads a photo or video (with its thumbnail for a video). The answer's "thumbnail" is the
     * uploaded thumbnail's url (the photo's own url for a photo).
     */
    public static JsonObject uploadMedia(Context context, String path, String thumbnailPath, boolean isImage) {
        String thumbnailKey = null;
        // The thumbnail is uploaded first so the video request can carry its key. If that upload
        // fails, the video is still sent without a key.
        if (!isImage && thumbnailPath != null && new File(thumbnailPath).isFile()) {
            JsonObject thumbnail = uploadContent(context, thumbnailPath, CONTENT_PHOTO, null, null);
            if (thumbnail != null) {
                thumbnailKey = thumbnail.get("upload_key").getAsString();
            }
        }
        return uploadContent(context, path, isImage ? CONTENT_PHOTO : CONTENT_VIDEO, null, thumbnailKey);
    }

    public static String getString(JsonObject object, String key) {
        // Returns null for a null object, a missing key or a JSON null.
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    // uploads a file (under its own name) or a photo or video; null when there is no path or it failed
    public static JsonObject uploadFileOrMedia(Context context, String path, String thumbnailPath, boolean isImage,
                                               boolean isFile) {
        if (path == null) {
            return null;
        }
        // Files are sent with the name SettingsController gives; photos and videos are named from
        // their path.
        return isFile ? uploadContent(context, path, CONTENT_FILE, SettingsController.getFileName(context, Uri.parse(path)),
                null) : uploadMedia(context, path, thumbnailPath, isImage);
    }

    // the last known location as {lat, lng}, nulls when there is none
    public static String[] lastLatLng(Context context) {
        Location location = SettingsController.getLastLocation(context);
        // new String[2] holds two nulls.
        return location == null ? new String[2]
                : new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
    }

    // runs a server call, returns its answer or null when it failed
    public static <T> T execute(Call<T> call) {
        try {
            Response<T> response = call.execute();
            // Failed answers give null just like exceptions do, and a successful answer's body may
            // itself be null.
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e(TAG, "post failed: " + e);
        }
        return null;
    }

    // the "<action>_success" (with the post and the uploaded urls) or "<action>_failure" broadcast
    public static Intent uploadResult(String action, String userPostId, JsonObject uploaded, String body,
                                      String thumbnailPath, String temporaryId, boolean isImage) {
        Intent result;
        // A non-null userPostId decides success, whatever uploaded holds.
        if (userPostId != null) {
            result = new Intent(action + "_success");
            result.putExtra("user_post_id", userPostId);
            // These extras are null when uploaded lacks the keys.
            result.putExtra("thumbnail", getString(uploaded, "thumbnail"));
            result.putExtra("downloadUrl", getString(uploaded, "url"));
            result.putExtra("body", body);
        } else {
            result = new Intent(action + "_failure");
            // On failure the thumbnail extra is the local path, not a url.
            result.putExtra("thumbnail", thumbnailPath);
        }
        // temporaryId goes out in both cases under the key the failure receiver logs.
        result.putExtra("dummyUserPostId", temporaryId);
        result.putExtra("isImage", isImage);
        return result;
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
