package com.g.hubbub.utils;

import android.content.Context;
import android.text.TextUtils;

import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * Adds or removes the user's emoji reaction on a post: the row changes at once, then the server
 * is told.
 */
public class EmojiLikeDislike {

    private static final String TAG = "EmojiLikeDislike";

    /**
     * The emoji is set only when isAddEmoji is true and emoji is not null. Any other call removes
     * the reaction, so isAddEmoji with a null emoji also removes it.
     */
    public static void likeDisLikeEmoji(Context context, Message message, String emoji, MessagesListAdapter<Message> adapter, boolean isAddEmoji) {
        // posts not on the server yet cannot take reactions
        if (message == null || TextUtils.isEmpty(message.getUserPostId())) {
            return;
        }
        LikePostController.LikePostListener listener = new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // The row keeps the local change on failure; only this toast tells the user.
                ToolsAndFunctions.showSmallToast(context, "Could not update the reaction");
            }
        };
        if (isAddEmoji && emoji != null) {
            message.setReaction(emoji);
            // The adapter must not be null, because the row is updated before the server call.
            adapter.update(message);
            LikePostController.getInstance().addReaction(context, message.getUserPostId(), emoji, listener);
        } else {
            message.removeReaction();
            adapter.update(message);
            LikePostController.getInstance().removeReaction(context, message.getUserPostId(), listener);
        }
    }
}
