package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.utils.MediaUploadUtils;
import com.google.gson.JsonObject;

/**
 * Uploads a welcome post's photo or video and sends "broadcast_welcome_file_upload_success" or
 * "broadcast_welcome_file_upload_failure". Extras: temporaryUserpostID, body. The media is read from
 * SettingsController.getPathForLocalContent(id) (or getPathForPMLocalContent(id, PHOTO / VIDEO)), a
 * video's thumbnail from getPathForLocalContentThumbnail(id).
 */
public class UploadWelcomePostService extends JobIntentService {

    private static final String TAG = "UploadWelcomePostService";
    public static final int JOB_ID = 7103;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadWelcomePostService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        upload(this, intent);
    }

    public static void upload(Context context, Intent intent) {
        String temporaryId = intent.getStringExtra("temporaryUserpostID");
        String body = intent.getStringExtra("body");
        String thumbnailPath = SettingsController.getPathForLocalContentThumbnail(temporaryId);
        String video = MediaUploadUtils.firstExisting(
                SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.VIDEO));
        String path = MediaUploadUtils.firstExisting(SettingsController.getPathForLocalContent(temporaryId),
                SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.PHOTO),
                video);
        boolean isImage = path == null || (!path.equals(video) && MediaUploadUtils.isImageFile(path));

        JsonObject uploaded = path == null ? null : MediaUploadUtils.uploadMedia(context, path, thumbnailPath, isImage);
        String userPostId = null;
        if (uploaded != null) {
            String lat = null, lng = null;
            Location location = SettingsController.getLastLocation(context);
            if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
            }
            try {
                retrofit2.Response<JsonObject> response = RetrofitHelper.getApiInterface().createWelcomePost(
                        SettingsController.getUserID(context), SettingsController.getAuthKey(context),
                        SettingsController.getNetworkId(context), temporaryId, lat, lng, body,
                        String.valueOf(System.currentTimeMillis()), MediaUploadUtils.getString(uploaded, "upload_key"),
                        MediaUploadUtils.getString(uploaded, "content_type")).execute();
                if (response.isSuccessful() && response.body() != null) {
                    userPostId = MediaUploadUtils.getString(response.body(), "userpost_id");
                }
            } catch (Exception e) {
                Log.e(TAG, "create_welcome_post failed: " + e);
            }
        }

        Intent result;
        if (userPostId != null) {
            result = new Intent("broadcast_welcome_file_upload_success");
            result.putExtra("user_post_id", userPostId);
            result.putExtra("thumbnail", MediaUploadUtils.getString(uploaded, "thumbnail"));
            result.putExtra("downloadUrl", MediaUploadUtils.getString(uploaded, "url"));
            result.putExtra("body", body);
        } else {
            result = new Intent("broadcast_welcome_file_upload_failure");
            result.putExtra("thumbnail", thumbnailPath);
        }
        result.putExtra("dummyUserPostId", temporaryId);
        result.putExtra("isImage", isImage);
        MediaUploadUtils.sendLocalBroadcast(context, result);
    }
}
