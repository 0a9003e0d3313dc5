/*
 * Follows the same two-step flow as the chat upload, but the uploaded media is sent with
 * sendMessage into an existing conversation. A non-file source is found by trying the stored PM
 * photo path, then the PM video path, then the generic local-content path. The outcome is only
 * broadcast and nothing is returned, so callers learn the result solely from the local broadcast.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.CreatePrivatePostModel;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.utils.MediaUploadUtils;
import com.google.gson.JsonObject;

/**
 * Uploads a private message's photo, video or file and sends "broadcast_pm_file_upload_success"
 * or "broadcast_pm_file_upload_failure". Extras: recipientUserpostID (the conversation id),
 * temporaryUserpostID, body, uriPath (a file). A photo or video is read from
 * SettingsController.getPathForPMLocalContent(id, PHOTO / VIDEO) (or getPathForLocalContent(id)).
 */
public class UploadPMPostService extends JobIntentService {

    public static final int JOB_ID = 7102;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadPMPostService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        upload(this, intent);
    }

    public static void upload(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("recipientUserpostID");
        String temporaryId = intent.getStringExtra("temporaryUserpostID");
        String body = intent.getStringExtra("body");
        String uriPath = intent.getStringExtra("uriPath");

        boolean isFile = uriPath != null;
        boolean isImage = false;
        String path;
        // The thumbnail path is looked up for every kind of upload, files included.
        String thumbnailPath = SettingsController.getPathForLocalContentThumbnail(temporaryId);
        if (isFile) {
            path = uriPath;
        } else {
            String photo = MediaUploadUtils.firstExisting(
                    SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.PHOTO));
            String video = MediaUploadUtils.firstExisting(
                    SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.VIDEO));
            path = photo != null ? photo : video != null ? video
                    : MediaUploadUtils.firstExisting(SettingsController.getPathForLocalContent(temporaryId));
            // True when nothing was found or a PM photo exists, false when a PM video exists,
            // otherwise the generic file's type decides; e.g. no PM photo but a PM video gives
            // path = video and isImage = false.
            isImage = path == null || photo != null || (video == null && MediaUploadUtils.isImageFile(path));
        }

        JsonObject uploaded = MediaUploadUtils.uploadFileOrMedia(context, path, thumbnailPath, isImage, isFile);
        String userPostId = null;
        if (uploaded != null) {
            String[] at = MediaUploadUtils.lastLatLng(context);
            // recipientUserpostID is passed as the conversation id; the null and "0" arguments are
            // sent unchanged for every media message.
            CreatePrivatePostModel post = MediaUploadUtils.execute(RetrofitHelper.getApiInterface().sendMessage(
                    SettingsController.getUserID(context), SettingsController.getAuthKey(context), null,
                    conversationId, temporaryId, at[0], at[1], body, "0",
                    MediaUploadUtils.getString(uploaded, "upload_key"),
                    MediaUploadUtils.getString(uploaded, "content_type"),
                    MediaUploadUtils.getString(uploaded, "file_name")));
            // Stays null when the upload or the message call fails, and that null is what
            // uploadResult receives.
            userPostId = post == null ? null : post.getUserPostId();
        }
        Intent result = MediaUploadUtils.uploadResult("broadcast_pm_file_upload", userPostId, uploaded, body,
                thumbnailPath, temporaryId, isImage);
        MediaUploadUtils.sendLocalBroadcast(context, result);
    }
}
