package com.g.hubbub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.g.hubbub.R;
import com.g.hubbub.controllers.AdminBroadcastController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.MediaUploadUtils;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.JsonObject;


/**
 * A hub admin's broadcast: a text, or a photo or video with an optional text. Text is posted at
 * once and handed to the hub with its post id. Media is handed to the hub as a local row at once,
 * then uploaded in the background; "broadcast_hub_admin_file_upload_success" or "_failure" tells
 * the hub how it went. The blur, media picking, copying and preview are the popover's.
 */
public class CreateHubAdminPostFragment extends CreatePostPopoverFragment {

    public static final int RC_PICK_ADMIN_MEDIA = 15235;

    public interface HubAdminTextSubmitInterface {
        void hubAdminTextSubmitted(String myMessage, String postId);

        void removeCreateHubAdminPost();
    }

    public interface HubAdminMediaUploadInterface {
        void notifyIncomingImage(String image, String id, String myMessage);

        void notifyIncomingVideo(String image, String thumbnail, String id, String myMessage);
    }

    public String hubId;
    public HubAdminTextSubmitInterface hubAdminTextSubmitInterface;
    public HubAdminMediaUploadInterface hubAdminMediaUploadInterface;
    public ImageView mediaPreview;
    public TextView sendButton;
    public ProgressBar progressBar;
    // the picked media, copied to the local content paths of temporaryUserPostId
    public String mediaPath;
    public boolean isImage;

    public CreateHubAdminPostFragment() {
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setHubAdminTextSubmitInterface(HubAdminTextSubmitInterface hubAdminTextSubmitInterface) {
        this.hubAdminTextSubmitInterface = hubAdminTextSubmitInterface;
    }

    public void setHubAdminMediaUploadInterface(HubAdminMediaUploadInterface hubAdminMediaUploadInterface) {
        this.hubAdminMediaUploadInterface = hubAdminMediaUploadInterface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_hub_admin_post, container, false);
        view.setClickable(true);
        messageInput = view.findViewById(R.id.adminPostMessage);
        mediaPreview = view.findViewById(R.id.adminPostMedia);
        sendButton = view.findViewById(R.id.adminPostSend);
        progressBar = view.findViewById(R.id.adminPostProgress);
        sendButton.setOnClickListener(v -> submit());
        view.findViewById(R.id.adminPostAddMedia).setOnClickListener(v -> pickAttachment(RC_PICK_ADMIN_MEDIA));
        view.findViewById(R.id.adminPostCancel).setOnClickListener(v -> close());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the hub stays blurred behind the form
        if (interfaceShowBlurView != null)
            interfaceShowBlurView.showBlurView();
    }

    public final void close() {
        if (hubAdminTextSubmitInterface != null)
            hubAdminTextSubmitInterface.removeCreateHubAdminPost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PICK_ADMIN_MEDIA || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || context == null)
            return;
        Uri uri = data.getData();
        String type = context.getContentResolver().getType(uri);
        temporaryUserPostId = SettingsController.generateTemporaryUserpostID();
        isImage = type == null || !type.startsWith("video");
        mediaPath = SettingsController.getPathForLocalContent(temporaryUserPostId);
        if (!copy(uri, mediaPath)) {
            mediaPath = null;
            return;
        }
        thumbnailPath = isImage ? mediaPath : ImageUtilities.createThumbnailForVideoPost(mediaPath, null,
                SettingsController.getPathForLocalContentThumbnail(temporaryUserPostId));
        if (mediaPreview != null) {
            mediaPreview.setVisibility(View.VISIBLE);
            showPreview(mediaPreview, thumbnailPath);
        }
    }

    @Override
    public final void submit() {
        final String message = messageInput.getText().toString().trim();
        if (mediaPath != null) {
            submitMedia(message);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageInput.setError(getString(R.string.frag_admin_post_empty));
            return;
        }
        setBusy(true);
        AdminBroadcastController.getInstance().createAdminPost(context, hubId,
                SettingsController.generateTemporaryUserpostID(), message, null, null,
                new AdminBroadcastController.CreateAdminPostListener() {
                    @Override
                    public void onSuccess(String userpostId) {
                        if (hubAdminTextSubmitInterface != null) {
                            hubAdminTextSubmitInterface.hubAdminTextSubmitted(message, userpostId);
                            hubAdminTextSubmitInterface.removeCreateHubAdminPost();
                        }
                    }

                    @Override
                    public void onError() {
                        if (!isAdded())
                            return;
                        setBusy(false);
                        ToolsAndFunctions.showToast(context, getString(R.string.frag_admin_post_failed));
                    }
                });
    }

    /**
     * The hub shows the media at once (the hub then closes this form); the upload and the post
     * run on, reported by local broadcast.
     */
    public final void submitMedia(final String message) {
        final String id = temporaryUserPostId;
        final String path = mediaPath;
        final String thumbnail = thumbnailPath;
        final boolean image = isImage;
        final Context appContext = context.getApplicationContext();
        final String hub = hubId;
        if (hubAdminMediaUploadInterface != null) {
            if (image)
                hubAdminMediaUploadInterface.notifyIncomingImage(path, id, message);
            else
                hubAdminMediaUploadInterface.notifyIncomingVideo(path, thumbnail, id, message);
        }
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            final JsonObject uploaded = MediaUploadUtils.uploadMedia(appContext, path, thumbnail, image);
            if (uploaded == null) {
                sendUploadResult(appContext, null, null, id, message, thumbnail, image);
                return;
            }
            AdminBroadcastController.getInstance().createAdminPost(appContext, hub, id, message,
                    MediaUploadUtils.getString(uploaded, "upload_key"), MediaUploadUtils.getString(uploaded, "content_type"),
                    new AdminBroadcastController.CreateAdminPostListener() {
                        @Override
                        public void onSuccess(String userpostId) {
                            sendUploadResult(appContext, userpostId, uploaded, id, message, thumbnail, image);
                        }

                        @Override
                        public void onError() {
                            sendUploadResult(appContext, null, null, id, message, thumbnail, image);
                        }
                    });
        });
    }

    public static void sendUploadResult(Context context, String userpostId, JsonObject uploaded, String temporaryId,
                                        String body, String localThumbnail, boolean isImage) {
        Intent result;
        if (userpostId != null) {
            result = new Intent("broadcast_hub_admin_file_upload_success");
            result.putExtra("user_post_id", userpostId);
            result.putExtra("thumbnail", MediaUploadUtils.getString(uploaded, "thumbnail"));
            result.putExtra("downloadUrl", MediaUploadUtils.getString(uploaded, "url"));
            result.putExtra("body", body);
        } else {
            result = new Intent("broadcast_hub_admin_file_upload_failure");
            result.putExtra("thumbnail", localThumbnail);
        }
        result.putExtra("dummyUserPostId", temporaryId);
        result.putExtra("isImage", isImage);
        MediaUploadUtils.sendLocalBroadcast(context, result);
    }

    public final void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(!busy);
    }
}
