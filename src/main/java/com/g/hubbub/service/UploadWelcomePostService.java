/*
 * Uploads a welcome post's media and then creates the post with createWelcomePost, tagged with the
 * user's network id and the current time in milliseconds. Unlike the chat and PM uploads there is
 * no file branch, so isFile is always false. The path is the first existing one of the generic
 * local-content path, the PM photo path and the PM video path.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;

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
        // The video path is resolved on its own so the image check below can tell whether the
        // chosen path is that video.
        String video = MediaUploadUtils.firstExisting(
                SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.VIDEO));
        String path = MediaUploadUtils.firstExisting(SettingsController.getPathForLocalContent(temporaryId),
                SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.PHOTO),
                video);
        // True when nothing was found, false when the chosen path is the video, otherwise the file
        // type decides; e.g. only a PM video exists, so path equals video and isImage is false.
        boolean isImage = path == null || (!path.equals(video) && MediaUploadUtils.isImageFile(path));

        JsonObject uploaded = MediaUploadUtils.uploadFileOrMedia(context, path, thumbnailPath, isImage, false);
        String userPostId = null;
        if (uploaded != null) {
            String[] at = MediaUploadUtils.lastLatLng(context);
            // userpost_id is read from the raw JSON response rather than a typed model, and stays
            // null when the upload failed.
            userPostId = MediaUploadUtils.getString(MediaUploadUtils.execute(RetrofitHelper.getApiInterface()
                    .createWelcomePost(SettingsController.getUserID(context), SettingsController.getAuthKey(context),
                            SettingsController.getNetworkId(context), temporaryId, at[0], at[1], body,
                            String.valueOf(System.currentTimeMillis()), MediaUploadUtils.getString(uploaded, "upload_key"),
                            MediaUploadUtils.getString(uploaded, "content_type"))), "userpost_id");
        }
        Intent result = MediaUploadUtils.uploadResult("broadcast_welcome_file_upload", userPostId, uploaded, body,
                thumbnailPath, temporaryId, isImage);
        MediaUploadUtils.sendLocalBroadcast(context, result);
    }
}
