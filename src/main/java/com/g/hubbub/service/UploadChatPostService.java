/*
 * Runs a chat media upload in two network steps. The file goes up through
 * MediaUploadUtils.uploadFileOrMedia, and only when that returns upload details is the chat post
 * created with the returned upload_key, content_type and file_name. The outcome is built by
 * MediaUploadUtils.uploadResult and sent as a local broadcast. upload returns that same Intent, so
 * a caller can also run it directly instead of through the job queue.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.utils.MediaUploadUtils;
import com.google.gson.JsonObject;

/**
 * Uploads a hub chat's photo, video or file post and sends "broadcast_file_upload_success" or
 * "broadcast_file_upload_failure". Extras: community_id, temporaryUserpostID (or dummyUserPostId on
 * a retry), body, uriPath (a file), raw_video_path / target_output_file_path / overlay_image_path
 * (a retry). A new photo or video is read from SettingsController.getPathForLocalContent(id), a
 * video's thumbnail from getPathForLocalContentThumbnail(id).
 */
public class UploadChatPostService extends JobIntentService {

    /**
     * Distinct from the PM (7102) and welcome (7103) upload jobs, since JobIntentService keys work
     * by id.
     */
    public static final int JOB_ID = 7101;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadChatPostService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        upload(this, intent);
    }

    public static Intent upload(Context context, Intent intent) {
        String communityId = intent.getStringExtra("community_id");
        String temporaryId = intent.getStringExtra("temporaryUserpostID");
        // A retry carries the earlier temporary id under dummyUserPostId instead.
        if (temporaryId == null) {
            temporaryId = intent.getStringExtra("dummyUserPostId");
        }
        String body = intent.getStringExtra("body");
        String uriPath = intent.getStringExtra("uriPath");

        // The source is chosen in order: a uriPath means a plain file, a raw_video_path means a
        // retried video, otherwise a new photo or video from the stored local-content paths.
        boolean isFile = uriPath != null;
        boolean isImage;
        String path;
        String thumbnailPath;
        if (isFile) {
            path = uriPath;
            thumbnailPath = null;
            isImage = false;
        } else if (intent.hasExtra("raw_video_path")) {
            path = intent.getStringExtra("raw_video_path");
            // On a retry the overlay image is used as the video's thumbnail.
            thumbnailPath = intent.getStringExtra("overlay_image_path");
            isImage = false;
        } else {
            // target_output_file_path is tried before the stored local-content path for this
            // temporary id.
            path = MediaUploadUtils.firstExisting(intent.getStringExtra("target_output_file_path"),
                    SettingsController.getPathForLocalContent(temporaryId));
            thumbnailPath = SettingsController.getPathForLocalContentThumbnail(temporaryId);
            // A missing path counts as an image, so isImage is true for photos and when nothing
            // was found; only an existing file that is not an image is sent with isImage false.
            isImage = path == null || MediaUploadUtils.isImageFile(path);
        }

        JsonObject uploaded = MediaUploadUtils.uploadFileOrMedia(context, path, thumbnailPath, isImage, isFile);
        String userPostId = null;
        if (uploaded != null) {
            // at[0] and at[1] are sent as the post's coordinates.
            String[] at = MediaUploadUtils.lastLatLng(context);
            Response post = MediaUploadUtils.execute(RetrofitHelper.getApiInterface().createPost(
                    SettingsController.getUserID(context), SettingsController.getAuthKey(context), communityId,
                    temporaryId, body, at[0], at[1], MediaUploadUtils.getString(uploaded, "upload_key"),
                    MediaUploadUtils.getString(uploaded, "content_type"),
                    MediaUploadUtils.getString(uploaded, "file_name"), ChatController.POST_TYPE_CHAT));
            // A failed call or empty response leaves userPostId null, the same value uploadResult
            // receives when the upload itself failed.
            userPostId = post == null ? null : post.getUserpostId();
        }
        Intent result = MediaUploadUtils.uploadResult("broadcast_file_upload", userPostId, uploaded, body,
                thumbnailPath, temporaryId, isImage);
        // from_upload_service is added only when the post was actually created.
        if (userPostId != null) {
            result.putExtra("from_upload_service", true);
        }
        result.putExtra("isFile", isFile);
        MediaUploadUtils.sendLocalBroadcast(context, result);
        return result;
    }
}
