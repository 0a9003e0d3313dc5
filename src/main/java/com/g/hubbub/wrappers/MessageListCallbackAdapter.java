/*
 * Handles the like, unlike and comment clicks of a post list, with the abstract methods left to
 * the host screen. Each click first passes through isUploading: a post with no server id is
 * ignored, and a notice is shown when the host has a view. Like and unlike change the message and
 * redraw its row before the request goes out through LikePostController. The server's answer is
 * only logged by LoggingListener and does not touch the row.
 */
package com.g.hubbub.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.fragments.RepliesToPostFragment;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.utils.ToolsAndFunctions;

/**
 * Like, unlike and comment handling for a list of posts, bound to that list's adapter. The host
 * supplies the fragment manager for the replies dialog and the view for notices.
 */
public abstract class MessageListCallbackAdapter implements
        MessagesListAdapter.OnMessageViewLikeClickListener<Message>,
        MessagesListAdapter.OnMessageViewUnlikeClickListener<Message>,
        MessagesListAdapter.OnMessageViewCommentClickListener<Message> {

    private static final String TAG = "MessageListCallbackAdapter";

    public MessagesListAdapter<Message> adapter;
    public Context context;

    public MessageListCallbackAdapter(MessagesListAdapter<Message> adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public abstract FragmentManager getFragmentManager();

    public abstract View getView();

    @Override
    public void onMessageViewLikeClick(View view, Message message) {
        if (isUploading(message)) {
            return;
        }
        // The count changes at once; the server call follows.
        message.setLiked(true);
        // A missing count is read as 0, so the first like gives 1.
        message.setLikes(likeCount(message) + 1);
        adapter.update(message);
        LikePostController.getInstance().likePost(context, message.getUserPostId(), new LoggingListener("like"));
    }

    @Override
    public void onMessageViewUnlikeClick(View view, Message message) {
        if (isUploading(message)) {
            return;
        }
        message.setLiked(false);
        // Math.max keeps the count from going below zero: an unlike at 0 stays 0.
        message.setLikes(Math.max(0, likeCount(message) - 1));
        adapter.update(message);
        LikePostController.getInstance().unlikePost(context, message.getUserPostId(), new LoggingListener("unlike"));
    }

    @Override
    public void onMessageViewCommentClick(View view, Message message) {
        if (isUploading(message)) {
            return;
        }
        RepliesToPostFragment fragment = RepliesToPostFragment.newInstance();
        fragment.setOriginalMessage(message);
        // The fragment gets the post before show, with the host's fragment manager.
        fragment.show(getFragmentManager(), "replies_to_post_fragment");
    }

    // A post still uploading has no server id yet, so it can't be liked or answered.
    public final boolean isUploading(Message message) {
        // A non-empty user post id means the server stored the post, so the click goes ahead.
        if (!TextUtils.isEmpty(message.getUserPostId())) {
            return false;
        }
        View root = getView();
        // With no host view the notice is skipped, but the click is still ignored.
        if (root != null) {
            ToolsAndFunctions.showSnackBar(root, context.getString(R.string.post_being_uploaded));
        }
        return true;
    }

    public final int likeCount(Message message) {
        // The count may be null; returning it unboxed as is would throw, so null becomes 0.
        Integer likes = message.getLikeCount();
        return likes != null ? likes : 0;
    }

    /**
     * The action word starts each log line, as in "like sent" or "unlike failed".
     */
    public static class LoggingListener implements LikePostController.LikePostListener {
        public String action;

        public LoggingListener(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, action + " sent");
        }

        @Override
        public void onError() {
            Log.e(TAG, action + " failed");
        }
    }
}
