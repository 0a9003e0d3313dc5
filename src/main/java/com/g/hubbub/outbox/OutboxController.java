/*
 * Sends items from the outbox that AddToOutboxController stores, one item per call, chosen by
 * index. Joins and leaves go through ChatController, with a listener that reports the result and
 * removes the item when asked. Chat-post items re-upload their failed media posts on a background
 * executor. Items with an unknown action are simply dropped. Every call reads the stored outbox
 * again, and an item is removed by its action, creation time and chat id.
 */
package com.g.hubbub.outbox;

import android.content.Context;
import android.content.Intent;

import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.interfaces.InterfaceOutboxContentChanged;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.service.UploadChatPostService;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.MediaUploadUtils;

import java.util.ArrayList;

/**
 * Sends what the outbox holds to the server, one item at a time.
 */
public class OutboxController {

    private static final String TAG = "OutboxController";
    /**
     * A single shared instance. Only the first caller's context is used; contexts passed later are
     * ignored.
     */
    private static OutboxController instance;

    public Context context;

    public OutboxController(Context context) {
        // The application context is kept so that the static instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized OutboxController getInstance(Context context) {
        if (instance == null) {
            instance = new OutboxController(context);
        }
        return instance;
    }

    public final ArrayList<OutboxItem> createItemsFromOutbox() {
        return AddToOutboxController.readOutbox(context);
    }

    /**
     * Sends the item at this index. When it has reached the server it leaves the outbox and the
     * listener hears outboxContentChanged(action), otherwise onFailure(action).
     */
    public final void uploadOutboxActionItem(int index, final InterfaceOutboxContentChanged listener) {
        // Read fresh on each call, so once another item has been removed, an index taken from an
        // earlier read may point to a different item.
        ArrayList<OutboxItem> items = createItemsFromOutbox();
        // An out-of-range index returns without calling the listener at all.
        if (index < 0 || index >= items.size()) {
            return;
        }
        final OutboxItem item = items.get(index);
        String userId = SettingsController.getUserID(context);
        String authKey = SettingsController.getAuthKey(context);

        // onSuccess and onError only report. The item leaves the outbox only if ChatController
        // calls deleteItemFromOutbox.
        ChatController.ChatListener chatListener = new ChatController.ChatListener() {
            @Override
            public void onSuccess() {
                listener.outboxContentChanged(item.actionCode);
            }

            @Override
            public void onError() {
                listener.onFailure(item.actionCode);
            }

            @Override
            public void deleteItemFromOutbox() {
                AddToOutboxController.removeFromOutbox(context, item);
            }
        };

        switch (item.actionCode) {
            case OutboxItem.ACTION_JOIN_CHAT:
                ChatController.getInstance().joinChat(item.chatId, userId, authKey, chatListener);
                break;
            case OutboxItem.ACTION_LEAVE_CHAT:
                ChatController.getInstance().leaveChat(item.chatId, userId, authKey, chatListener);
                break;
            case OutboxItem.ACTION_CHAT_POSTS:
                // UploadChatPostService.upload returns its result Intent directly, so the uploads
                // run off the calling thread. The listener is then called from the executor
                // thread.
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        // If any post fails, the whole item stays in the outbox to be tried again.
                        if (uploadFailedPosts(item)) {
                            AddToOutboxController.removeFromOutbox(context, item);
                            listener.outboxContentChanged(item.actionCode);
                        } else {
                            listener.onFailure(item.actionCode);
                        }
                    }
                });
                break;
            default:
                // Any other action code is removed and reported as a change, so it cannot stay
                // stuck at the head of the queue.
                AddToOutboxController.removeFromOutbox(context, item);
                listener.outboxContentChanged(item.actionCode);
        }
    }

    // uploads again each post of the chat whose media upload failed; true when all got through
    public final boolean uploadFailedPosts(OutboxItem item) {
        // With no chat or no posts there is nothing to send, which counts as success so the item
        // gets removed.
        if (item.chat == null || item.chat.getPosts() == null) {
            return true;
        }
        boolean allSent = true;
        for (Post post : item.chat.getPosts()) {
            // Only posts that are flagged as failed and have a temporary id are sent again.
            if (!post.isHasMediaUploadFailed() || post.getTemporaryUserpostId() == null) {
                continue;
            }
            Intent intent = new Intent(context, UploadChatPostService.class);
            intent.putExtra("community_id", item.chatId);
            intent.putExtra("temporaryUserpostID", post.getTemporaryUserpostId());
            intent.putExtra("body", post.getBody());
            // A post counts as video when MediaUploadUtils.firstExisting returns non-null for its
            // video url.
            boolean isVideo = MediaUploadUtils.firstExisting(post.getVideoUrl()) != null;
            // The order of choice is uriPath first, then video, then photo. The same order is used
            // again after the upload to decide which url field receives downloadUrl.
            if (post.getUriPath() != null) {
                intent.putExtra("uriPath", post.getUriPath());
            } else if (isVideo) {
                intent.putExtra("raw_video_path", post.getVideoUrl());
                intent.putExtra("overlay_image_path", post.getThumbnailURL());
            } else {
                intent.putExtra("target_output_file_path", post.getPhotoUrl());
            }
            Intent result = UploadChatPostService.upload(context, intent);
            // Success is signalled by the from_upload_service extra. A failed post keeps its flag
            // and the loop goes on with the remaining posts.
            if (!result.getBooleanExtra("from_upload_service", false)) {
                allSent = false;
                continue;
            }
            post.setHasMediaUploadFailed(false);
            post.setUserpostId(result.getStringExtra("user_post_id"));
            post.setThumbnailURL(result.getStringExtra("thumbnail"));
            String url = result.getStringExtra("downloadUrl");
            if (post.getUriPath() != null) {
                post.setFileUrl(url);
            } else if (isVideo) {
                post.setVideoUrl(url);
            } else {
                post.setPhotoUrl(url);
            }
        }
        // the cached chat gets the server ids and urls
        SettingsController.savePostsForLocalChatModel(context, item.chat, true, () -> { });
        return allSent;
    }
}
